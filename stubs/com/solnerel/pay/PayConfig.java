// Stand-in for the billing service's settings: billing is not rebuilt here (see PayActivityV2).
package com.solnerel.pay;

public class PayConfig {
	/** The line the VIP popup shows under its text. */
	public static String tip = "支付服务暂不可用";
}
