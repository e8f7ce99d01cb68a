/*
 * Forms the tree built by GameLogic.decompose: each node holds one weave, and each root-to-leaf
 * path is one complete grouping of the tiles.
 */
package com.jalveren.mahjong.game;

import java.util.ArrayList;

public final class HandTreeNode {
	/**
	 * Weave kinds stored in Weave.kind and compared throughout GameLogic.
	 */
	static final int TYPE_SHUNZI = 2;
	static final int TYPE_KEZI = 8;
	static final int TYPE_GANG = 16;
	static final int TYPE_PAIR = 32;

	private Weave tile = null;
	private ArrayList children = null;
	private String label = "-->";
	private HandTreeNode parent = null;

	public HandTreeNode(Weave value) {
		tile = value;
		children = new ArrayList();
	}

	public final void addChild(HandTreeNode node) {
		children.add(node);
		node.parent = this;
	}

	/**
	 * Emits one list per leaf, ordered from leaf to root, and stops at the root, whose weave is
	 * null.
	 */
	public final void collectPaths(ArrayList resultList) {
		if (children.size() == 0) {
			ArrayList list = new ArrayList();
			HandTreeNode thisNode = this;
			while ((thisNode != null) && (thisNode.tile != null)) {
				list.add(thisNode.tile);
				thisNode = thisNode.parent;
			}
			resultList.add(list);
		} else {
			for (int i = 0; i < children.size(); i++) {
				HandTreeNode child = (HandTreeNode) children.get(i);
				child.collectPaths(resultList);
			}
		}
	}
}
