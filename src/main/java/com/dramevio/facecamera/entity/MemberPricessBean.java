/*
 * Raw product list as returned by the server. Every value stays a string, so prices and day counts
 * must be parsed before any arithmetic. payType tells apart the per-method rows of one product,
 * and goodsName is what those rows share when they are merged into MemberPricesBean.
 */
package com.dramevio.facecamera.entity;

import java.util.List;

/**
 * 会员商品：每个商品每种支付方式一条
 */
public class MemberPricessBean extends Codeentity {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {
        private String id;
        private String goodsName;
        private String payType;
        private String price;
        private String yuanPrice;
        private String huiyuanDays;
        private String quanZhong;
        private String description;

        public String getId() {
            return id;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getPayType() {
            return payType;
        }

        public String getPrice() {
            return price;
        }

        public String getYuanPrice() {
            return yuanPrice;
        }

        public String getHuiyuanDays() {
            return huiyuanDays;
        }

        public String getQuanZhong() {
            return quanZhong;
        }

        public String getDescription() {
            return description;
        }
    }
}
