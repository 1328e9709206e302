/*
 * Named ArrayList of JsonSychroRequest that adds no behaviour of its own.
 */
package com.zalrorel.sc.dp.synchronize;

import java.util.ArrayList;

public class JsonRequestWrapper extends ArrayList<JsonSychroRequest> {

	private static final long serialVersionUID = -7472827041448758517L;



}
