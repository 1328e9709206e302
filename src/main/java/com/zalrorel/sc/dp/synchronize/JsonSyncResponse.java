/*
 * Sync response type that adds nothing to JsonResponse except its own serialization id.
 */
package com.zalrorel.sc.dp.synchronize;

import com.zalrorel.sc.fta.JsonResponse;

public class JsonSyncResponse extends JsonResponse
{

	private static final long serialVersionUID = -2251710632224127548L;

}
