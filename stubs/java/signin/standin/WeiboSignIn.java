package signin.standin;

/**
 * Stand-in for the Sina and Tencent Weibo sign-in SDKs (an outside sign-in service that is not
 * rebuilt here). It asks nothing and answers at once with a stand-in account of the provider asked
 * for, so the app's own steps after a sign-in (registering the account with its server) run.
 */
public class WeiboSignIn {

	public static final String SINA = "sina";
	public static final String TENCENT = "tencent";

	public interface Listener {
		public void onSignedIn(String loginName, String nickName);
	}

	public static void signIn(String provider, Listener listener) {
		if (TENCENT.equals(provider)) {
			listener.onSignedIn("tencent_standin", "腾讯微博用户");
		} else {
			listener.onSignedIn("sina_standin", "新浪微博用户");
		}
	}
}
