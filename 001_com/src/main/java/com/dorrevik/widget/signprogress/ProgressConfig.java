package com.dorrevik.widget.signprogress;

/**
 * 签到进度：进度实体
 *
 */
public class ProgressConfig {
  /**
   * Arrays are parallel, one entry per node, and must be at least as long as thresholds.
   */
  public int nodeCount;
  public int progress; //the progress value of current
  public int[] thresholds; //the thresholds of progress nodes , caculate the max pz from last threshold
  public String[] imageUrls; // image url of gift, it is opened image;
  public boolean[] opened; //gift state,opened or closed
  public boolean[] clickable; //gift click
  public String[] closedTexts; // text shown of gift closed
  public String[] openedTexts;
}
