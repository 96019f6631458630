/*
 * Reports call sites of methods that use an int parameter as an array index without a guard,
 * unless the call itself looks guarded. visit walks the class's method declarations; for each
 * method with parameters whose first annotation is not @Override, it stores the int parameter
 * names in intArguments and hands each primary suffix of the body to visitSuffix, which sets
 * isBlock on an unguarded access. When isBlock is set, each call site of the method is checked by
 * invocationCheck and reported on failure, at the call rather than the access. Both fields are
 * reset before the next method.
 */
package com.qihoo.rule.fireline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pmd.lang.java.ast.ASTAnnotation;
import net.sourceforge.pmd.lang.java.ast.ASTArgumentList;
import net.sourceforge.pmd.lang.java.ast.ASTBlock;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceBodyDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTConditionalAndExpression;
import net.sourceforge.pmd.lang.java.ast.ASTConditionalExpression;
import net.sourceforge.pmd.lang.java.ast.ASTConditionalOrExpression;
import net.sourceforge.pmd.lang.java.ast.ASTExpression;
import net.sourceforge.pmd.lang.java.ast.ASTForStatement;
import net.sourceforge.pmd.lang.java.ast.ASTFormalParameter;
import net.sourceforge.pmd.lang.java.ast.ASTIfStatement;
import net.sourceforge.pmd.lang.java.ast.ASTLiteral;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclarator;
import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTPrimarySuffix;
import net.sourceforge.pmd.lang.java.ast.ASTReturnStatement;
import net.sourceforge.pmd.lang.java.ast.ASTTryStatement;
import net.sourceforge.pmd.lang.java.ast.ASTType;
import net.sourceforge.pmd.lang.java.ast.ASTVariableDeclaratorId;
import net.sourceforge.pmd.lang.java.ast.ASTWhileStatement;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaNode;
import net.sourceforge.pmd.lang.java.rule.AbstractJavaRule;
import net.sourceforge.pmd.lang.java.symboltable.ClassScope;
import net.sourceforge.pmd.lang.java.symboltable.MethodNameDeclaration;
import net.sourceforge.pmd.lang.symboltable.NameOccurrence;
import net.sourceforge.pmd.lang.symboltable.Scope;

public class ArrayOutOfBoundsArgumentIndexMethodRule extends AbstractJavaRule {

	/**
	 * Int parameter names of the method under examination; read by visitSuffix and cleared by
	 * visit after each method that had any.
	 */
	List<String> intArguments = new ArrayList<String>();
	/**
	 * Set by visitSuffix on the first unguarded parameter index and never cleared there, so it
	 * holds for the whole method until visit resets it.
	 */
	private boolean isBlock = false;
	/**
	 * Per-suffix scratch flags, read only inside visitSuffix.
	 */
	private boolean isvoilation = false;
	private boolean isIfVoilation = false;
    private boolean isForVoilation = false;
    private boolean isWhileVoilation = false;

	/**
	 * The final super.visit continues the walk, so nested class declarations also reach this
	 * method.
	 */
	@Override
	public Object visit(ASTClassOrInterfaceDeclaration node, Object data) {

		// 当前类scope
		Scope scope = node.getScope();
		ClassScope classScope = scope
				.getEnclosingScope(ClassScope.class);
		if (classScope != null) {

			// 获取当前类方法
			Map<MethodNameDeclaration, List<NameOccurrence>> methodDeclarations = classScope
					.getMethodDeclarations();
			if (methodDeclarations != null) {
				Set<MethodNameDeclaration> methodNameDeclarations = methodDeclarations
						.keySet();
				Iterator<MethodNameDeclaration> it = methodNameDeclarations
						.iterator();
				while (it.hasNext()) {
					MethodNameDeclaration method = it.next();
					ASTMethodDeclarator astMethodDeclarator = method
							.getMethodNameDeclaratorNode();
					// 看方法是否被复写
					if (!overrideMethod(astMethodDeclarator)) {
						if (astMethodDeclarator.getParameterCount() > 0) {
							List<ASTType> types = astMethodDeclarator
									.findDescendantsOfType(ASTType.class);
							Iterator<ASTType> typesIt = types.iterator();
							while (typesIt.hasNext()) {
								ASTType type = typesIt.next();
								// Only a type written exactly int counts, and the name comes from
								// the declarator of the enclosing parameter, so f(int i, String s)
								// yields [i].
								if (type.getTypeImage().equals("int")) {
									intArguments
											.add(type
													.getFirstParentOfType(ASTFormalParameter.class)
													.getFirstChildOfType(ASTVariableDeclaratorId.class)
													.getImage());
								}
							}

							// A method with no int parameter is skipped entirely, which is why the
							// reset below sits inside this branch.
							if (intArguments.size() > 0) {
								ASTMethodDeclaration decla = astMethodDeclarator
										.getFirstParentOfType(ASTMethodDeclaration.class);
								ASTBlock block = decla
										.getFirstChildOfType(ASTBlock.class);
								// An abstract or interface method has no block and is not
								// examined.
								if (block != null) {
									//将后缀抽象出来，针对每个suffix分析
									List<ASTPrimarySuffix> suffixs = block
											.findDescendantsOfType(ASTPrimarySuffix.class);
									if (suffixs != null && suffixs.size() != 0) {
										for (int i = 0; i < suffixs.size(); i++) {
										    //分析suffix
											visitSuffix(block, suffixs.get(i), data);
										}

										//方法内存在未校验的索引访问时，逐个分析该方法的调用处
										if (isBlock) {
											List<NameOccurrence> nameOccurrences = methodDeclarations
													.get(method);
											// Each occurrence of the method name in the class
											// scope is taken as a call site. Example: for int
											// get(int i) { return a[i]; }, get(3) passes
											// invocationCheck through its int literal, while
											// get(n) with no guard is reported there.
											if (nameOccurrences != null) {
												for (int i = 0; i < nameOccurrences
														.size(); i++) {
													if (!invocationCheck((AbstractJavaNode)nameOccurrences
															.get(i)
															.getLocation())) {
														addViolation(
																data,
																nameOccurrences
																		.get(i)
																		.getLocation());
													}
												}
											}
										}
									}
								}

								isBlock = false;
								intArguments.clear();
							}
						}
					}
				}

			}
		}
		return super.visit(node, data);

	}

	/**
	 * The index is the first name inside the brackets, so a[i + 1] is judged by i. Guards are
	 * tried in order: the index named in the condition of an enclosing if, for or while; an if
	 * starting on an earlier line of the method that names it and holds a return; any enclosing
	 * try; a ternary, && or || in the nearest enclosing expression. The first match clears this
	 * suffix; the return value is unused by visit.
	 */
	public Object visitSuffix(ASTBlock block, ASTPrimarySuffix suffixNode, Object data) {
		
		ASTName indexName = null;
		
		//suffix不为空且为索引访问
        if (suffixNode != null && suffixNode.isArrayDereference()) {
            List<ASTName> indexNames = suffixNode.findDescendantsOfType(ASTName.class);
            
            //是否有索引存在
            if (indexNames != null && indexNames.size() > 0) {

                //索引
                indexName = indexNames.get(0);
                
                //索引需要来自方法的int型参数
                if (intArguments.contains(indexName.getImage())) {

                	//索引白名单分析
                	//if
                	isIfVoilation = checkConditon(suffixNode, indexName, ASTIfStatement.class);
                    if (isIfVoilation) {
                        isvoilation = false;
                        return super.visit(suffixNode, data);
                    }
                    
                    //for
                    isForVoilation = checkConditon(suffixNode, indexName, ASTForStatement.class);
                    if (isForVoilation) {
                        isvoilation = false;
                        return super.visit(suffixNode, data);
                    }
                    
                    //while
                    isWhileVoilation = checkConditon(suffixNode, indexName, ASTWhileStatement.class);
                    if (isWhileVoilation) {
                        isvoilation = false;
                        return super.visit(suffixNode, data);
                    }
                    
                    //判断索引是否在if里有校验，有校验则白名单
                    if (ifIndexReturnCheck(block,indexName)) {
						isvoilation = false;
						return super.visit(suffixNode, data);
					}
                    
                    //检查是否已在try/catch block里
                    if (tryCatched(suffixNode)) {
						isvoilation = false;
						return super.visit(suffixNode, data);
					}
                    
                    if (othersCheck(suffixNode)) {
						isvoilation = false;
						return super.visit(suffixNode, data);
					}
                    
                    //若都未筛选，则说明目前符合条件，可作为异常
                    isvoilation = true;
                    
                } else {
                    isvoilation = false; // 不是传入参数则不认为是异常
                }
            } else {
                isvoilation = false; // 没有索引，不认为是异常
            }
        } else {
            isvoilation = false; // 不作为数组访问，更不是异常
        }
        
        // Only a true result reaches isBlock, so a later guarded suffix cannot undo an earlier
        // finding.
        if (isvoilation) {
            isBlock = true;
        }
        return super.visit(suffixNode, data);
	}

	 /**
	  * True when any ancestor of type t has a first expression child, for an if or while its
	  * condition, naming something with the index's image; if (i < a.length) around a[i] matches,
	  * for (int k = 0; k < n; k++) does not. No ancestor or no match gives false.
	  */
	 private<T> boolean checkConditon(AbstractJavaNode suffixNode, ASTName indexName, Class<T> t) {
        boolean isvoila = false;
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
                                isvoila = true;
                                return isvoila;
                            } else {
                                isvoila = false;
                            }
                        }
                    } else {
                        isvoila = false;
                    }
                }
            }
        } else {
            isvoila = false;
        }

        return isvoila;
    }
	 
	 
	 //对于Ifstatement中若含有ReturnStatement，并且Ifstatement的第一个孩子中含有索引Name
	 private boolean ifIndexReturnCheck(ASTBlock block,ASTName name){
		 
		 //上文中需存在Ifstatement
		 if (block != null) {
		 
			 // Every if in the block is tried, not only those enclosing the access. For if (i >=
			 // a.length) return -1; followed by return a[i];, the if starts earlier, holds a
			 // return and names i in its first child, so the result is true.
			 List<ASTIfStatement> iflists = block.findDescendantsOfType(ASTIfStatement.class);
			 
			 if (iflists != null && iflists.size() != 0) {
				 
				 for (int i = 0; i < iflists.size(); i++) {
					 
					 ASTIfStatement ifnode = iflists.get(i);
					 
					 //If也是先于访问的语句
					 if (ifnode.getBeginLine() < name.getBeginLine()) {
						 
						 //If的子Statement中是否含有Return语句
						 List<ASTReturnStatement> returnStatements = ifnode.findDescendantsOfType(ASTReturnStatement.class);
						 
						 //拥有Name语句,并且与索引同名，则不是异常
						 if(returnStatements != null && returnStatements.size() > 0){
							
							 //If第一个子语句
							 List<ASTName> namelists = ifnode.jjtGetChild(0).findDescendantsOfType(ASTName.class);
							  
							 //判断是否有与索引相同的Name
							 if (namelists != null && namelists.size() > 0) {
								 
								 for (int j = 0; j < namelists.size(); j++) {
									 
									 ASTName indexname = namelists.get(j);
									 if(indexname.hasImageEqualTo(name.getImage())){
										 return true;
									 }
								 }
							 } 
						 }
					 }
				 }
				 return false;
			 }
		 }
		 // A null block also gives false.
		 return false;
	 }
	
	
	/**
	 * 检查方法上是否有@Override声明
	 *
	 */
	private boolean overrideMethod(ASTMethodDeclarator astMethodDeclarator) {
		
		// Only the first annotation on the declaration, and the first name inside it, are
		// inspected.
		ASTClassOrInterfaceBodyDeclaration bodyDeclaration = astMethodDeclarator
				.getFirstParentOfType(ASTClassOrInterfaceBodyDeclaration.class);
		ASTAnnotation annotation = bodyDeclaration
				.getFirstChildOfType(ASTAnnotation.class);
		
		if (annotation != null) {
			ASTName name = annotation
					.getFirstDescendantOfType(ASTName.class);
			if (name != null) {
				if (name.hasImageEqualTo("Override")) {
					return true;
				}
			}
		}
		return false;
	}

    private boolean tryCatched(AbstractJavaNode suffix) {
        // The node may be in the try block, a catch or the finally part; any enclosing try counts.
        ASTTryStatement tryStatement = suffix.getFirstParentOfType(ASTTryStatement.class);
        if (tryStatement != null) {
            return true;
        }
        return false;
    }
	
	private boolean othersCheck(AbstractJavaNode suffix) {
		// Only the nearest enclosing expression is searched: return i < a.length ? a[i] : 0; is
		// cleared by its ternary, and any && or || there counts whatever it tests.
		ASTExpression expression = suffix.getFirstParentOfType(ASTExpression.class);
		if (expression != null) {
			if (expression.hasDescendantOfType(ASTConditionalExpression.class)
					|| expression.hasDescendantOfType(ASTConditionalAndExpression.class)
					|| expression.hasDescendantOfType(ASTConditionalOrExpression.class)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true when a call site counts as safe. Any int literal in the argument list suffices,
	 * so f(3) and f(x + 1) both pass. Otherwise each argument name faces the visitSuffix guards,
	 * judged from the call's position; one passing name is enough. No enclosing primary
	 * expression, or no passing name, gives false and a report.
	 */
	private boolean invocationCheck(AbstractJavaNode invocation) {
		List<ASTName> arguments = new ArrayList<ASTName>();
		ASTPrimaryExpression expression = invocation.getFirstParentOfType(ASTPrimaryExpression.class);
		if (expression != null) {
			List<ASTLiteral> literals = expression
					.getFirstDescendantOfType(ASTArgumentList.class)
					.findDescendantsOfType(ASTLiteral.class);
			if (literals != null && literals.size() > 0) {
				for (int i = 0; i < literals.size(); i++) {
					if (literals.get(i).isIntLiteral()) {
						return true;
					}
					
				}
			}
			arguments = expression
					.getFirstDescendantOfType(ASTArgumentList.class)
					.findDescendantsOfType(ASTName.class);
			//检查调用处的参数
			for (int i = 0; i < arguments.size(); i++) {
			    ASTName name = arguments.get(i);
				//只要其中一个参数满足条件，就不报异常
				//whitelist
				if (checkConditon(invocation,name, ASTIfStatement.class) 
						|| checkConditon(invocation,arguments.get(i), ASTForStatement.class) 
						|| checkConditon(invocation,arguments.get(i), ASTWhileStatement.class)) {
						return true;
					}
				// This is the nearest block around the call, so only ifs inside that block are
				// seen.
				ASTBlock block = invocation.getFirstParentOfType(ASTBlock.class);
				 //判断索引是否在if里有校验，有校验则白名单
                if (ifIndexReturnCheck(block,name)) {
					return true;
				}
                
                //检查是否已在try/catch block里
                if (tryCatched(name)) {
					return true;
				}
                
                if (othersCheck(name)) {
					return true;
				}
                
			}
			return false;
		}
		return false;

	}
}
