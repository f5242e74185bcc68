/*
 * Animates expanding or collapsing one tree-table row by sliding the rows below it. startExpand
 * records the row and direction, and expands the tree at once when opening. It then starts a 150
 * ms spline animator with this object as listener and measures how far the revealed rows reach.
 * Each setProgress repaints the table, and while progress is not 1, JideTreeTable.paintComponent
 * paints through paintAnimation. A collapse reaches the tree only in onFinish, so the children
 * stay painted while they slide away.
 */
package com.dorritix.h.treetable;

import com.dorritix.interpolation.InterpolationListener;
import com.dorritix.interpolation.InterpolationType;
import com.dorritix.interpolation.SplineConfigurable;
import com.dorritix.utils.SystemUtils;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;

import javax.swing.tree.TreePath;

class ExpandAnimation implements InterpolationListener {

	/**
	 * Equals 1 when idle; any other value makes the table paint through paintAnimation.
	 */
	float progress;
	
	SplineConfigurable animator;
	
	private int expandingRow;
	private boolean expanding;
	private Rectangle rowRect;
	private Rectangle childrenBounds;
	
	final JideTreeTable tree;
	
	ExpandAnimation(JideTreeTable tree){
		this.tree = tree;
		progress=1f;
		animator = null;
		expandingRow = -1;
	}
	
	
	
	final void startExpand(int row, TreePath path, boolean expand) {
		
		expandingRow = row;
		expanding = expand;
		
		if(expand)
			tree.tree.expandRow(expandingRow);
		
		
		animator = SystemUtils.createSplineAnimator(150,
				InterpolationType.SPLINETYPE1, this, false);
		
		if(animator==null)
			return;
		
		animator.reset();					
		
		
		rowRect = tree.getCellRect(row, 0, true);
		rowRect.x=0;
		rowRect.width=tree.getWidth();
		
		Object[] nodes = path.getPath();
		if(nodes==null || nodes.length<2){
			animator.update();
			return;
		}
		
		// Counts the rows that will show: the direct children plus those of every expanded
		// descendant; the equals check stops the path's own children being counted twice.
		int rows = ((ParentNode)path.getLastPathComponent()).getChildren().size();
		Enumeration<TreePath> expandedPaths = tree.tree.getExpandedDescendants(path);
		while(expandedPaths!=null && expandedPaths.hasMoreElements()){
			TreePath expandedPath = expandedPaths.nextElement();
			if(expandedPath.getLastPathComponent() instanceof ParentNode && 
					!expandedPath.equals(path))
				rows += ((ParentNode)expandedPath.getLastPathComponent()).getChildren().size();
		}
		
		childrenBounds = rowRect.getBounds();
		
		childrenBounds.translate(0, tree.getRowHeight()*rows);
		
		
	}
	

	
	
	
	public void paintAnimation(Graphics g) {
		
		Shape clip = g.getClip();
		
		//		paint top half
		g.clipRect(0, 0, tree.getWidth(), rowRect.y+rowRect.height);
		tree.paintGroupRows(g);
		
		//children
		int y = childrenBounds.y+childrenBounds.height - (rowRect.y+rowRect.height);
		
		g.setClip(clip);
		
		g.clipRect(0, rowRect.y+rowRect.height, tree.getWidth(), tree.getHeight());
		// Example: 3 child rows of 20 px give y = 60; at progress 0.25 an expand shifts them up 45
		// px, revealing 15, while a collapse shifts them up 15.
		int translate = (int)(progress*y);
		
		
		if(expanding)
			translate = (int)((1-progress)*y);
		
		g.translate(0, -translate);
		tree.paintGroupRows(g);
		
		g.translate(0, translate);
		g.setClip(clip);
		
	}
	
	public void setProgress(float progress) {
		this.progress = progress;
		tree.repaint();
	}

	public void onStart() {
		progress = 0f;
		
	}

	public void onFinish() {
		
		progress = 1f;
		
		animator = null;
		
		if(!expanding){
			tree.tree.collapseRow(expandingRow);
		}
		
	}
	
}
