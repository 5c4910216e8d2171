/*
 * Plain holder for mirror stream settings: size, rates, frame interval, status and a Bundle.
 */
package com.neusoft.ssp.qdrive.interfaces;

import android.os.Bundle;

public class QD_MirrorData
{
  public Bundle bundle;
  public int bitrate;
  public int height;
  public String status;
  public int width;
  public int frameInterval;
  public int frameRate;
}
