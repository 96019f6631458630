/*
 * Reports each array access whose index is a name not tested in the condition of an enclosing if,
 * for or while statement. visit examines every primary suffix and asks checkConditon once per
 * statement kind, stopping at the first match; the violation is placed on the suffix itself. No
 * try, return or ternary guard is considered, and the index need not be a parameter.
 */
package com.qihoo.rule.fireline;

import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTExpression;
import net.sourceforge.pmd.lang.java.ast.ASTForStatement;
import net.sourceforge.pmd.lang.java.ast.ASTIfStatement;
import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.ast.ASTPrimarySuffix;
import net.sourceforge.pmd.lang.java.ast.ASTWhileStatement;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaNode;
import net.sourceforge.pmd.lang.java.rule.AbstractJavaRule;

public class ArrayOutOfBoundsRule extends AbstractJavaRule {

    /**
     * Per-suffix scratch flags, rewritten on each visit and read only there.
     */
    private boolean isvoilation = false;
    private boolean isIfVoilation = false;
    private boolean isForVoilation = false;
    private boolean isWhileVoilation = false;

    //对索引名进行校验，若在if、for或while语句的条件中出现过，
    //则不异常，直接返回super

    @Override
    public Object visit(ASTPrimarySuffix suffixNode, Object data) {

        ASTName indexName = null;
        // Only bracket suffixes qualify; an index with no name, as in a[0], is never reported, and
        // for a[i + 1] the first name, i, is the one checked.
        if (suffixNode != null && suffixNode.isArrayDereference()) {
            List<ASTName> indexNames = suffixNode.findDescendantsOfType(ASTName.class);
            // 是否有索引存在
            if (indexNames != null && indexNames.size() > 0) {
                // 索引
                indexName = indexNames.get(0);

                // if
                isIfVoilation = checkConditon(suffixNode, indexName, ASTIfStatement.class);
                if (isIfVoilation) {
                    isvoilation = false;
                    return super.visit(suffixNode, data);
                }
                // for
                isForVoilation = checkConditon(suffixNode, indexName, ASTForStatement.class);
                if (isForVoilation) {
                    isvoilation = false;
                    return super.visit(suffixNode, data);
                }
                // while
                isWhileVoilation = checkConditon(suffixNode, indexName, ASTWhileStatement.class);
                if (isWhileVoilation) {
                    isvoilation = false;
                    return super.visit(suffixNode, data);
                }
                
                // Example: int x = a[k]; with no enclosing statement testing k reaches here and is
                // reported, while inside if (k < a.length) it returns above.
                isvoilation = true;
            } else {
                isvoilation = false; // 没有索引，不认为是异常
            }
        } else {
            isvoilation = false; // 不作为数组访问，更不是异常
        }

        if (isvoilation) {
            addViolation(data, suffixNode);
        }
        return super.visit(suffixNode, data);
    }

    /**
     * True when some ancestor of type t has a first expression child whose names include one with
     * the same image as the index; no ancestor or no match gives false.
     */
    private<T> boolean checkConditon(ASTPrimarySuffix suffixNode, ASTName indexName, Class<T> t) {
        boolean isvoilation = false;
        List<T> ifParents = suffixNode.getParentsOfType(t);
        if (ifParents != null && ifParents.size() > 0) {
            for (T statement : ifParents) {
                AbstractJavaNode ifStatement = (AbstractJavaNode) statement;
                ASTExpression ifExpression = ifStatement.getFirstChildOfType(ASTExpression.class);
                if (ifExpression != null) {
                    List<ASTName> names = ifExpression.findDescendantsOfType(ASTName.class);
                    if (names != null && names.size() > 0) {
                        for (ASTName name : names) {
                            if (indexName.getImage().equals(name.getImage())) {
                                isvoilation = true;
                                return isvoilation;
                            } else {
                                isvoilation = false;
                            }
                        }
                    } else {
                        isvoilation = false;
                    }
                }
            }
        } else {
            isvoilation = false;
        }

        return isvoilation;
    }
}
