package com.ts365.data;

import java.io.Serializable;

/**
 * One row of downLoadTable; goes into Intents, hence Serializable. iconState: 1 loading,
 * 2 paused, 3 waiting, 4 done; a new record waits. filesize is in megabytes, downsize in bytes.
 */
public class TDownloadRecordData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String bookId = "";
	public String bookname = "";
	public String volumenum = "";
	public int all = 0;
	public String filename = "";
	public String fileId = "";
	public String prevFileid = "";
	public String nextFileid = "";
	public float filesize = 0;
	public int downsize = 0;
	public int status = 0;
	public int iconState = 3;
	public String url = "";
	public String nextFileId = "";
	public String author = "";
	public String alltime = "";
	public String coverurl = "";
	public int offLineCurrent = 0;

}
