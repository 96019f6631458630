/*
 * Implements a PMD rule that reports code where both setAllowFileAccessFromFileURLs and
 * setAllowUniversalAccessFromFileURLs are called with a true literal, unless the enclosing
 * declaration references a CommonWebView type. Every primary suffix is checked before its children
 * are visited. Two instance flags record which of the two calls has been seen with true. They
 * persist across suffixes within one compilation unit, so the calls can sit in separate statements
 * and come in either order. The suffix that completes the pair triggers the CommonWebView check
 * and, if that fails, a violation on its nearest enclosing block.
 */
package com.qihoo.rule.fireline;

import com.qihoo.utils.Q;

import java.util.Iterator;
import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTBlock;
import net.sourceforge.pmd.lang.java.ast.ASTBooleanLiteral;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceBodyDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceType;
import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTPrimarySuffix;
import net.sourceforge.pmd.lang.java.rule.AbstractJavaRule;

public class WebViewFileURLRule extends AbstractJavaRule {
	/**
	 * These flags outlive a single visit, so the two calls may come from different suffixes; they
	 * are cleared after both have been set and at the start of each file.
	 */
	private boolean allowFileAccessFlag = false;
	private boolean allowUniversalAccessFlag = false;
	private boolean commonWebViewFlag = false;

	@Override
	public Object visit(ASTCompilationUnit node, Object data) {
		allowFileAccessFlag = false;
		allowUniversalAccessFlag = false;
		commonWebViewFlag = false;
		return super.visit(node, data);
	}

	@Override
	public Object visit(ASTPrimarySuffix node, Object data) {
		CheckWebViewFileURLRule(node, data);
		return super.visit(node, data);
	}

	// True if the enclosing body declaration references a CommonWebView type.
	private boolean CheckCommonWebView(ASTPrimarySuffix node, Object data) {
		ASTClassOrInterfaceBodyDeclaration astCobd = node
				.getFirstParentOfType(ASTClassOrInterfaceBodyDeclaration.class);
		List<ASTClassOrInterfaceType> astCoits = astCobd
				.findDescendantsOfType(ASTClassOrInterfaceType.class);
		if (astCoits.size() > 0) {
			Iterator<ASTClassOrInterfaceType> iterator = astCoits.iterator();
			while (iterator.hasNext()) {
				ASTClassOrInterfaceType astCoit = iterator.next();
				String webViewString = astCoit.getImage();
				if (webViewString.equalsIgnoreCase("CommonWebView")) {
					return true;
				}
			}
		}
		return false;
	}

	private void CheckWebViewFileURLRule(ASTPrimarySuffix node, Object data) {
		// Only a childless suffix with a non-empty image is examined, that is a member name after
		// a dot rather than an argument list.
		if (node.jjtGetNumChildren() < 1 && !Q.isEmptyString(node.getImage())) {
			String imageString = node.getImage();
			// The literal taken is the first boolean literal anywhere under the suffix's parent
			// expression. A false literal leaves an earlier true untouched rather than clearing
			// it.
			if (imageString.equalsIgnoreCase("setAllowFileAccessFromFileURLs")
					&& node.jjtGetParent().hasDescendantOfType(ASTBooleanLiteral.class)) {
				ASTBooleanLiteral fileAccessLiteral = node.jjtGetParent()
						.getFirstDescendantOfType(ASTBooleanLiteral.class);
				if (fileAccessLiteral.isTrue()) {
					allowFileAccessFlag = true;
				}
			}

			if (imageString.equalsIgnoreCase("setAllowUniversalAccessFromFileURLs")
					&& node.jjtGetParent().hasDescendantOfType(ASTBooleanLiteral.class)) {
				ASTBooleanLiteral universalAccessLiteral = node.jjtGetParent()
						.getFirstDescendantOfType(ASTBooleanLiteral.class);
				if (universalAccessLiteral.isTrue()) {
					allowUniversalAccessFlag = true;
				}
			}
			// Both flags must be true; whichever call came second is the one reported.
			if (allowFileAccessFlag && allowUniversalAccessFlag) {
				try {
					commonWebViewFlag = CheckCommonWebView(node, data);
					if (!commonWebViewFlag) {
						addViolation(data, node.getFirstParentOfType(ASTBlock.class));
					}
				} catch (Exception e) {
					// The finally block still runs on this return, so a failed check clears the
					// pair just like a completed one.
					return;
				} finally {
					allowFileAccessFlag = false;
					allowUniversalAccessFlag = false;
					commonWebViewFlag = false;
				}
			}
		}
	}
}
