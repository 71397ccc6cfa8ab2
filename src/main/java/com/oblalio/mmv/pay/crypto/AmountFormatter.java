package com.oblalio.mmv.pay.crypto;

import java.math.BigDecimal;

public class AmountFormatter {
    
    /**
     * <p>Discription: 以元为单位金额转换为以分为单位金额 </p>
     * @param yuan 0.00
     * @return String 0.00
     */
    public static String toFen(String yuan){
        // "0.00" is passed through unchanged. Any other value is read as a decimal, so "12"
        // becomes "1200" and "12.50" becomes "1250".
        if("0.00".equals(yuan)){
            return yuan;
        }
        long fen = new BigDecimal(yuan).movePointRight(2).longValue();
        return "" + fen;
    }

    /**
     * <p>Discription: 格式化成元的金额 </p>
     * @param yuan 0.00
     * @return String ￥ 0.00
     */
    public static String formatYuan(String yuan){
        String yenChar = "",newyuan="";
        // The ¥ prefix is added only when absent. For example, "5" becomes "¥ 5.00".
        if(!yuan.startsWith("\u00a5")){
            yenChar = "\u00a5 ";
        }
        if (yuan.contains(".")) {
            newyuan = yenChar + yuan;
        } else {
            newyuan = yenChar + yuan + ".00";
        }
        return newyuan;
    }
}
