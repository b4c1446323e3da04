/*
 * Holds alternate contactless data for the MDES profile; MdesCardProfileTranscoder fills all five
 * strings from the source only when alternate data exists.
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mdes.profile;

import flexjson.JSON;

public class MdesAlternateContactlessPaymentData
{
  @JSON(name = "aid")
  public String aid;

  @JSON(name = "paymentFci")
  public String paymentFci;

  @JSON(name = "gpoResponse")
  public String gpoResponse;

  @JSON(name = "ciacDecline")
  public String ciacDecline;

  @JSON(name = "cvrMaskAnd")
  public String cvrMaskAnd;
}
