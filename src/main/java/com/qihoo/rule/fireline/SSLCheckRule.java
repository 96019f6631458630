/*
 * Reports TLS code that skips certificate or hostname checks, each pattern found by its own visit
 * method with no state shared between them: verify methods under a HostnameVerifier type,
 * allow-all hostname verifiers passed as arguments, SSLCertificateSocketFactory.getInsecure names,
 * empty checkServerTrusted bodies, and proceed calls inside onReceivedSslError. Most matches
 * ignore case.
 */
package com.qihoo.rule.fireline;

import java.util.List;

import net.sourceforge.pmd.lang.ast.Node;
import net.sourceforge.pmd.lang.java.ast.ASTArgumentList;
import net.sourceforge.pmd.lang.java.ast.ASTBlock;
import net.sourceforge.pmd.lang.java.ast.ASTBooleanLiteral;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceType;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.rule.AbstractJavaRule;

public class SSLCheckRule extends AbstractJavaRule {

	@Override
	public Object visit(ASTClassOrInterfaceType node, Object data) {
		
		// returnT starts true, so a verify method with no boolean literal at all, such as one
		// returning host.equals(x), is reported as well.
		boolean returnT = true;
		
		if (node.getImage().equalsIgnoreCase("HostnameVerifier")) {
			Node parent = node.jjtGetParent();
			if (parent != null) {
				// The methods of an anonymous verifier lie past a find boundary, so it is crossed.
				List<ASTMethodDeclaration> methods = parent.findDescendantsOfType(ASTMethodDeclaration.class, true);
				for (ASTMethodDeclaration method : methods) {
					if (method.getMethodName().equals("verify")) {
						List<ASTBooleanLiteral> booleanLiteral = method.findDescendantsOfType(ASTBooleanLiteral.class);
						// Any false literal ends the whole visit at once, so verify methods after
						// it under the same parent are not checked; only methods whose literals
						// are all true, or that have none, are reported.
						for (ASTBooleanLiteral literal : booleanLiteral) {
							if (literal.isTrue()) {
								returnT = true;
							} else {
								returnT = false;
								return super.visit(node, data);
							}
						}
						if (returnT) {
							addViolation(data, method);
						}
					}
				}
			}
		}
		return super.visit(node, data);
	}

	@Override
	public Object visit(ASTArgumentList node, Object data) {
		if (node != null) {
			// Only types and names inside a call's argument list are matched, as in
			// setHostnameVerifier(new AllowAllHostnameVerifier()).
			List<ASTClassOrInterfaceType> types = node.findDescendantsOfType(ASTClassOrInterfaceType.class);
			for (ASTClassOrInterfaceType type : types) {
				if (type.getImage().equalsIgnoreCase("AllowAllHostnameVerifier")) {
					addViolation(data, type);
				}
			}

			List<ASTName> names = node.findDescendantsOfType(ASTName.class);
			for (ASTName name : names) {
				if (name.getImage().equalsIgnoreCase("SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER")) {
					addViolation(data, name);
				}
			}
		}
		return super.visit(node, data);
	}

	@Override
	public Object visit(ASTName node, Object data) {
		if (node != null) {
			// Matches only the qualified form SSLCertificateSocketFactory.getInsecure, apart from
			// case; a bare getInsecure name does not match.
			if (node.getImage().equalsIgnoreCase("SSLCertificateSocketFactory.getInsecure")) {
				addViolation(data, node);
			}
		}
		return super.visit(node, data);
	}

	@Override
	public Object visit(ASTMethodDeclaration node, Object data) {
		if (node != null) {
			if (node.getMethodName().equalsIgnoreCase("checkServerTrusted")) {
				ASTBlock block = node.getBlock();
				// Zero children means an empty body such as {}. A body holding only comments also
				// has zero children. A method without a body has no block and is not reported.
				if (block != null && block.jjtGetNumChildren() == 0) {
					addViolation(data, node);
				}
			}

			if (node.getMethodName().equalsIgnoreCase("onReceivedSslError")) {
				List<ASTName> names = node.findDescendantsOfType(ASTName.class);
				for (ASTName name : names) {
					// Any name containing .proceed counts, for example handler.proceed; a plain
					// proceed without a qualifier does not.
					if (name.getImage().contains(".proceed")) {
						addViolation(data, name);
					}
				}
			}
		}
		return super.visit(node, data);
	}
}
