/*
 * Single notice that some work has finished, with no result passed.
 */
package com.dravedex.guias.alpelupe.model;

public interface Callback {

	void onComplete();

}
