/*
 * Public mutable holder grouping an ad loader, a queue of native ad items, and a refresh timer
 * with its scheduled task.
 */
package com.rentanix.adlib.platform.ninventory;

import com.rentanix.adlib.AdLoader;
import com.rentanix.adlib.nativead.aditem.NativeAdItem;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public final class InventoryState {
	
	public AdLoader adLoader;
	public Queue<NativeAdItem> itemQueue;
	
	public Timer refreshTimer;
	public TimerTask refreshTask;
}
