/*
 * Lists the SKU strings of the in-app products as enum constants. Each constant carries a string
 * that is identical to its own name, and getSku returns it. So MySku.valueOf(x.getSku()) always
 * gives x back, and a SKU string can be turned into a constant or checked against the list by
 * name.
 */
package com.midemex.amazon.service;

/**
 * SKUs of the in-app products.
 */
public enum MySku {

    /**
     * Grouped by the leading digit: 101 to 109 plus 113, then 201 on its own, then runs of 301 to
     * 309 up to 901 to 909, which makes 74 constants in all.
     */
    ft_dp_product101("ft_dp_product101"),
    ft_dp_product102("ft_dp_product102"),
    ft_dp_product103("ft_dp_product103"),
    ft_dp_product104("ft_dp_product104"),
    ft_dp_product105("ft_dp_product105"),
    ft_dp_product106("ft_dp_product106"),
    ft_dp_product107("ft_dp_product107"),
    ft_dp_product108("ft_dp_product108"),
    ft_dp_product109("ft_dp_product109"),
    ft_dp_product113("ft_dp_product113"),

    /**
     * The 200 group holds only 201. The groups from 300 on each run from 01 to 09 with no gaps.
     */
    ft_dp_product201("ft_dp_product201"),
    ft_dp_product301("ft_dp_product301"),
    ft_dp_product302("ft_dp_product302"),
    ft_dp_product303("ft_dp_product303"),
    ft_dp_product304("ft_dp_product304"),
    ft_dp_product305("ft_dp_product305"),
    ft_dp_product306("ft_dp_product306"),
    ft_dp_product307("ft_dp_product307"),
    ft_dp_product308("ft_dp_product308"),
    ft_dp_product309("ft_dp_product309"),
    ft_dp_product401("ft_dp_product401"),
    ft_dp_product402("ft_dp_product402"),
    ft_dp_product403("ft_dp_product403"),
    ft_dp_product404("ft_dp_product404"),
    ft_dp_product405("ft_dp_product405"),
    ft_dp_product406("ft_dp_product406"),
    ft_dp_product407("ft_dp_product407"),
    ft_dp_product408("ft_dp_product408"),
    ft_dp_product409("ft_dp_product409"),
    ft_dp_product501("ft_dp_product501"),
    ft_dp_product502("ft_dp_product502"),
    ft_dp_product503("ft_dp_product503"),
    ft_dp_product504("ft_dp_product504"),
    ft_dp_product505("ft_dp_product505"),
    ft_dp_product506("ft_dp_product506"),
    ft_dp_product507("ft_dp_product507"),
    ft_dp_product508("ft_dp_product508"),
    ft_dp_product509("ft_dp_product509"),
    ft_dp_product601("ft_dp_product601"),
    ft_dp_product602("ft_dp_product602"),
    ft_dp_product603("ft_dp_product603"),
    ft_dp_product604("ft_dp_product604"),
    ft_dp_product605("ft_dp_product605"),
    ft_dp_product606("ft_dp_product606"),
    ft_dp_product607("ft_dp_product607"),
    ft_dp_product608("ft_dp_product608"),
    ft_dp_product609("ft_dp_product609"),
    ft_dp_product701("ft_dp_product701"),
    ft_dp_product702("ft_dp_product702"),
    ft_dp_product703("ft_dp_product703"),
    ft_dp_product704("ft_dp_product704"),
    ft_dp_product705("ft_dp_product705"),
    ft_dp_product706("ft_dp_product706"),
    ft_dp_product707("ft_dp_product707"),
    ft_dp_product708("ft_dp_product708"),
    ft_dp_product709("ft_dp_product709"),
    ft_dp_product801("ft_dp_product801"),
    ft_dp_product802("ft_dp_product802"),
    ft_dp_product803("ft_dp_product803"),
    ft_dp_product804("ft_dp_product804"),
    ft_dp_product805("ft_dp_product805"),
    ft_dp_product806("ft_dp_product806"),
    ft_dp_product807("ft_dp_product807"),
    ft_dp_product808("ft_dp_product808"),
    ft_dp_product809("ft_dp_product809"),
    ft_dp_product901("ft_dp_product901"),
    ft_dp_product902("ft_dp_product902"),
    ft_dp_product903("ft_dp_product903"),
    ft_dp_product904("ft_dp_product904"),
    ft_dp_product905("ft_dp_product905"),
    ft_dp_product906("ft_dp_product906"),
    ft_dp_product907("ft_dp_product907"),
    ft_dp_product908("ft_dp_product908"),
    /**
     * The semicolon ends the constant list; every constant must come before the field and
     * constructor below.
     */
    ft_dp_product909("ft_dp_product909");


    /**
     * Set once in the constructor from the value given with each constant; final, so it cannot
     * change after that.
     */
    private final String sku;

    /**
     * Returns the SKU string, in the form PurchasingService.purchase takes through IABBuy.
     */
    public String getSku() {
        return sku;
    }

    /**
     * Each constant passes its own name here, so the stored string and name() are always equal.
     */
    private MySku(final String sku) {
        this.sku = sku;
    }
}
