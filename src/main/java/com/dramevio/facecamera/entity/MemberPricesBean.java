/*
 * View model for the membership page. The outer flags say whether wx and zfb payment are offered
 * at all. Each PersonalvipBean is one product carrying both prices and its own per-method flags.
 * Instances are built through the constructors. vtype has no constructor argument or setter, so it
 * stays 0.
 */
package com.dramevio.facecamera.entity;

import java.util.List;

/**
 * 会员页展示的商品：同名商品的微信、支付宝两条合成一条
 */
public class MemberPricesBean {
    /**
     * Page-level switches, separate from the per-product flags inside each PersonalvipBean.
     */
    private boolean wxStatus;
    private boolean zfbStatus;
    private List<PersonalvipBean> personalvip;

    public MemberPricesBean(boolean wxStatus, boolean zfbStatus, List<PersonalvipBean> personalvip) {
        this.wxStatus = wxStatus;
        this.zfbStatus = zfbStatus;
        this.personalvip = personalvip;
    }

    public boolean isWxStatus() {
        return wxStatus;
    }

    public boolean isZfbStatus() {
        return zfbStatus;
    }

    public List<PersonalvipBean> getPersonalvip() {
        return personalvip;
    }

    public static class PersonalvipBean {
        private boolean zfbStatus;
        private boolean wxStatus;
        private String id;
        /**
         * price is the zfb amount and wxprice the wx amount: Sharepayment shows price beside the
         * zfb option and wxprice beside the wx option.
         */
        private String price;
        private String wxprice;
        private String originalPrice;
        private String day;
        private String mean;
        /**
         * Sharepayment uses daytitle as its dialog title.
         */
        private String daytitle;
        private String description;
        private int vtype;

        /**
         * The argument order puts zfbStatus before wxStatus, the reverse of the outer constructor.
         * Swapping them at a call site still compiles but mixes up the flags.
         */
        public PersonalvipBean(boolean zfbStatus, boolean wxStatus, String id, String price, String wxprice,
                               String originalPrice, String day, String mean, String daytitle, String description) {
            this.zfbStatus = zfbStatus;
            this.wxStatus = wxStatus;
            this.id = id;
            this.price = price;
            this.wxprice = wxprice;
            this.originalPrice = originalPrice;
            this.day = day;
            this.mean = mean;
            this.daytitle = daytitle;
            this.description = description;
        }

        public boolean isZfbStatus() {
            return zfbStatus;
        }

        public boolean isWxStatus() {
            return wxStatus;
        }

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getWxprice() {
            return wxprice;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public String getDay() {
            return day;
        }

        public String getMean() {
            return mean;
        }

        public String getDaytitle() {
            return daytitle;
        }

        public String getDescription() {
            return description;
        }

        public int getVtype() {
            return vtype;
        }
    }
}
