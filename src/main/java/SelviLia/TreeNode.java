/*
 * Binary tree nodes: each leaf holds a weight and a symbol index, and each inner node sums its
 * children's weights. writeCodes stores every leaf's depth as its code length.
 */
package SelviLia;

class TreeNode {
	public int weight;

	public int index;

	public TreeNode left;

	public TreeNode right;

	public TreeNode(int weight, int index) {
		this.weight = weight;

		this.index = index;
		this.left = null;
		this.right = null;
	}

	/**
	 * Both children must be non-null. Index -1 marks an inner node.
	 */
	public TreeNode(TreeNode left, TreeNode right) {
		this.left = left;
		this.right = right;

		this.weight = left.weight + right.weight;
		this.index = -1;
	}

	/**
	 * Call on the root with 0. Example: a root whose children are leaf A and an inner node over B
	 * and C gives A length 1, and B and C length 2 each.
	 */
	public void writeCodes(byte[] codeLengths, int codeLength) {
		if (left == null) {
			codeLengths[index] = (byte) codeLength;
		} else {
			left.writeCodes(codeLengths, codeLength + 1);
			right.writeCodes(codeLengths, codeLength + 1);
		}
	}
}
