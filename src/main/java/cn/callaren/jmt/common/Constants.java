/*
 * Shared constants: two table names, two category labels, the news type codes "1" to "5", and the
 * two news display styles.
 */
package cn.callaren.jmt.common;

public class Constants {
	public final static String PAGE_COUNT = "PAGECOUNT";
	public final static String PAGE_SIZE = "PAGESIZE";
	public final static String XZCJWS_PSON_TABLE = "ZFBA_AJ_XZ_CFJD";
	public final static String XZCJWS_COMP_TABLE = "ZFBA_AJ_XZ_CFJD_DW";
	public final static String ZFJD_ZFPJ_PJLX_ZF = "执法";
	public final static String ZFJD_ZFPJ_PJLX_FZ = "法制";
	public final static String NEWS_TYPE_AQFF = "1";
	public final static String NEWS_TYPE_JWGK = "2";
	public final static String NEWS_TYPE_ZXDT = "3";
	public final static String NEWS_TYPE_WSTJ = "4";
	public final static String NEWS_TYPE_RDXW = "5";

	/**
	 * NewsAdapter compares these with column 3 of each news row, and 1 selects the image layout.
	 */
	public final static Integer IMG_NEWS_STYLE = 1;
	public final static Integer NORMAL_NEWS_STYLE = 2;
}
