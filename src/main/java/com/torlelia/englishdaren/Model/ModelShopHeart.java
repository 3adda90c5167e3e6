/*
 * Describes one heart pack on sale: its id and name, how many hearts it gives and how many coins
 * it costs.
 */
package com.torlelia.englishdaren.Model;

/*
 * A pack of hearts sold for coins.
 */
public class ModelShopHeart {
	public Integer productId;
	public String productName;
	public Integer countHeart;
	public Integer countCoin;

	public ModelShopHeart(Integer productId, String productName, Integer countHeart, Integer countCoin) {
		this.productId = productId;
		this.productName = productName;
		this.countHeart = countHeart;
		this.countCoin = countCoin;
	}
}
