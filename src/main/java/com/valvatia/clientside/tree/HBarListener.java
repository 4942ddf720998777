/*
 * Copies each horizontal scrollbar position into the control's xScrollPosition and repaints it.
 */
package com.valvatia.clientside.tree;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

// HBarListener

public class HBarListener implements AdjustmentListener { 
	public HBarListener ( TreeControl tree) {
		tc = tree;
	}

	// adjustmentValueChanged
	public  void  adjustmentValueChanged ( AdjustmentEvent event) {
		tc.xScrollPosition = event.getValue();
		tc.repaint();
	}

	TreeControl tc = null;
}
