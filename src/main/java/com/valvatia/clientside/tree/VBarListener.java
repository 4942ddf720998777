/*
 * Keeps a TreeControl's vertical scroll offset in step with a scrollbar: each adjustment stores
 * the new value and repaints the tree.
 */
package com.valvatia.clientside.tree;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

public class VBarListener implements AdjustmentListener{
	
	TreeControl tc=null;
	public VBarListener(TreeControl tree){
		this.tc=tree;
	}

	public void adjustmentValueChanged(AdjustmentEvent event) {
		tc.yScrollPosition=event.getValue();
		tc.repaint();

	}

}
