package com.ts365.data;

/**
 * One page of a topic's or chart's albums: the same shape as a class's album list.
 */
public class TTopicListData extends TProductListData {

}
