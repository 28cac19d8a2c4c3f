/*
 * Holds one page of goods as parsed: the Meta paging block and the Goods list. Both are null until
 * their setters run, and the getters return the stored objects themselves, not copies.
 */
package com.quavivel.kchartapp.json;

import java.util.ArrayList;

import com.quavivel.kchartapp.beans.Goods;
import com.quavivel.kchartapp.beans.Meta;

/**
 * One page of goods: paging block and items.
 */
public class GoodsJson {

	private Meta meta;
	private ArrayList<Goods> goods;

	public Meta getMeta() {
		return meta;
	}
	public void setMeta(Meta meta) {
		this.meta = meta;
	}
	public ArrayList<Goods> getGoods() {
		return goods;
	}
	public void setGoods(ArrayList<Goods> goods) {
		this.goods = goods;
	}
}
