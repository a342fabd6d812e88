package com.dorrevik.widget.signprogress;

/** 点的实体类 */
public class SignPointEntity {
	/** 节点的位置 */
	public int[] nodes;
	/** 是否打开过(是否已翻开) */
	public boolean[] isOpen;
	/** 是否可点击 */
	public boolean[] isClicked;
	/** 选中已打开图片链接 */
	public String[] imgs;
	/** 已开启文字 */
	public String[] giftNames;
	/** 未开启文字 */
	public String[] hintNames;
	/** 显示进度 */
	public int progress;
	/** 可显示的最大进度 */
	public int max;
}
