/*
 * Nested arrays of recommendations: the outer init fills infos with empty Info objects, then each
 * Info.init fills that class's products. Neither init sets count or productCount.
 */
package com.ts365.data;

/**
 * Recommended classes, each with its own products; Info.init sizes one class's products.
 */
public class TRecommendClassData {
	public class Product
	{
		public String id = "";
		public String cover = "";
		public String bookName = "";
		public String author = "";
		public String announcer = "";
		public String state = "";
		public String audioCount = "";
		public String pointCount = "";
		public boolean isRefresh = false;
	}
	public class Info
	{
		public String classID = "";
		public String className = "";
		public int productCount = 0;
		public Product[] products = new Product[0];

		/**
		 * init(0) gives an empty array rather than null, and a negative count throws
		 * NegativeArraySizeException.
		 */
		public void init(int count)
		{
			products = new Product[count];
			for (int i = 0; i < count; i++)
				products[i] = new Product();
		}
	}
	public int count = 0;
	public Info[] infos = new Info[0];

	public void init(int count)
	{
		infos = new Info[count];
		for (int i = 0; i < count; i++)
			infos[i] = new Info();
	}

}
