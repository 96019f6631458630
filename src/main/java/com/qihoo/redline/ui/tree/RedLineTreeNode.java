/*
 * A checkbox tree node that keeps a red-line type ID and rule ID and joins them into one ID; a
 * rule ID of "0" marks a type-level node, whose ID is the type ID alone.
 */
package com.qihoo.redline.ui.tree;

public class RedLineTreeNode extends CheckBoxTreeNode
{
	private static final long serialVersionUID = -7734850039872569922L;

	private String redLineTypeId;
	private String redLineRuleId;

	public String getRedLineTypeId()
	{
		return redLineTypeId;
	}

	public void setRedLineTypeId(String redLineTypeId)
	{
		this.redLineTypeId = redLineTypeId;
	}

	public String getRedLineRuleId()
	{
		return redLineRuleId;
	}

	public void setRedLineRuleId(String redLineRuleId)
	{
		this.redLineRuleId = redLineRuleId;
	}

	public String getRedLineId()
	{
		// Example: type "3" with rule "0" gives "3", and with rule "12" gives "3-12";
		// redLineRuleId must be set first, because the no-argument constructor leaves it null.
		if (redLineRuleId.equals("0")) {
			return redLineTypeId;
		}

		return redLineTypeId + "-" + redLineRuleId;

	}

	public RedLineTreeNode() {
		super();
	}

	public RedLineTreeNode(Object userObject, String redLineTypeId, String redLineRuleId) {
		super(userObject);
		this.redLineTypeId = redLineTypeId;
		this.redLineRuleId = redLineRuleId;
	}
}
