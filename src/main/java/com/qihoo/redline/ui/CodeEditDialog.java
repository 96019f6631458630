/*
 * Shows the source file named by a violated rule in an editable pane with line numbers, and lets
 * the user save, close, or view the rule's details. The constructor calls init, which builds the
 * layout and makes the dialog visible. The LineNr pane reports edits through textModified, which
 * keeps isTextModified and the asterisk in the title in step. Saving writes the text back in the
 * charset detected at load, then hands the rule to the subclass's rescanFile. Closing the window
 * with unsaved edits first asks whether to save.
 */
package com.qihoo.redline.ui;

import com.qihoo.redline.result.RedLineViolatedRule;
import com.qihoo.utils.FileUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class CodeEditDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1263224829126424771L;
	private LineNr lineNumber;
	private JButton saveBtn;
	private JButton ruleDscBtn;
	private JButton closeBtn;
	private JButton saveCloseBtn;
	private String fullFileName;
	private String charset;
	private boolean isTextModified;
	private String title;
	/**
	 * Appended to the title while the text differs from its last saved or loaded state.
	 */
	private String modifyTag = "*";
	private RedLineViolatedRule rule;


	public void init(RedLineViolatedRule rule){
		this.rule = rule;
		fullFileName = rule.file;
		charset = FileUtil.getFileCharacterEnding(fullFileName);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		title = "红线--静态代码检测工具--文件：" + fullFileName;
		setTitle(title);
		// The dialog is 5/8 of the screen in each direction and centered: on a 1920x1080 screen it
		// is 1200x675 at (360, 202).
		int minW = screenSize.width * 5 / 8, minH = screenSize.height * 5 / 8;
		setBounds((screenSize.width - minW) / 2, (screenSize.height - minH) / 2, minW, minH);
		final Container mainContainer = getContentPane();
		mainContainer.setLayout(new BorderLayout());
		// The anonymous LineNr turns each edit report into the dirty flag and title change that
		// the close and save logic read.
		lineNumber = new LineNr(rule, charset) {
			public void textModified(boolean isTextModified) {
				CodeEditDialog.this.isTextModified = isTextModified;
				if (isTextModified)
					setTitle(title + modifyTag);
				else
					setTitle(title);
			}
		};
		mainContainer.add(lineNumber, BorderLayout.WEST);
		// The number strip sits west of the scroll pane; LineNr.paint resizes both as line numbers
		// widen.
		mainContainer.add(lineNumber.scrollPane, BorderLayout.CENTER);
		JPanel btnPanel = new JPanel(new FlowLayout());
		mainContainer.add(btnPanel, BorderLayout.SOUTH);
		JLabel label = new JLabel("撤销操作：Ctrl+Z  恢复：Ctrl+Y");	
		btnPanel.add(label);
		saveBtn = new JButton("保存");
		btnPanel.add(saveBtn);
		saveBtn.addActionListener(this);
		closeBtn = new JButton("关闭");
		btnPanel.add(closeBtn);
		closeBtn.addActionListener(this);
		saveCloseBtn = new JButton("保存 & 关闭");
		btnPanel.add(saveCloseBtn);
		saveCloseBtn.addActionListener(this);
		ruleDscBtn= new JButton("查看触犯规则详情");
		btnPanel.add(ruleDscBtn);
		ruleDscBtn.addActionListener(this);
		//错误提示信息面板
		JPanel errorInfoPanel = new JPanel(new BorderLayout());
		mainContainer.add(errorInfoPanel, BorderLayout.NORTH);
		//添加事件 当用户关闭 弹出确认框
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); // 自定义关闭事件
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if(isTextModified){
					int ret = JOptionPane.showConfirmDialog(null, "内容有修改,需要保存吗？", "温馨提示", JOptionPane.YES_NO_CANCEL_OPTION);
					if (ret == JOptionPane.YES_OPTION) {
						saveAndRescanFile();
						exitDialog();
					}else if(ret == JOptionPane.NO_OPTION){
						exitDialog();
					}
				}else{
					exitDialog();
				}
				
			}
		});
		setVisible(true);
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == saveBtn) {	//保存事件
			if(isTextModified){
				saveAndRescanFile();
				// The saved text becomes the new baseline, so later keystrokes are compared
				// against it rather than the file as first opened.
				lineNumber.resetScrText();
				setTitle(title);
				isTextModified = false;
			}
		} else if (e.getSource() == closeBtn) {
			exitDialog();
		} else if (e.getSource() == saveCloseBtn) {
			if(isTextModified){
				// Save happens only when something changed, but the dialog closes either way.
				saveAndRescanFile();
			}
			exitDialog();
		} else if (e.getSource() == ruleDscBtn) {	//规则描述点击事件
			//规则名，风险，风险等级，规则描述
			String message = "违反规则名："+rule.rule.cname+"\n风险："+rule.rule.risk+"\n风险等级："+rule.rule.rulePriority+"\n规则描述："+rule.rule.ruleDescription;
			JOptionPane.showMessageDialog(this, message, "规则："+rule.rule.cname+"详情", JOptionPane.INFORMATION_MESSAGE);
			// The message box takes focus, so it is handed back to the editor.
			lineNumber.textAreaRequestFocus();
		}
	}
	public CodeEditDialog(JFrame frame,RedLineViolatedRule rule) {
		super(frame);
		init(rule);
	}
	
	public void saveAndRescanFile(){
		// Written in the same charset it was read with in init.
		FileUtil.saveTextToFile(fullFileName, lineNumber.textArea.getText(), charset);
		rescanFile(rule);
	}
	
	/**
	 * Called after each save with the same rule that opened the dialog.
	 */
	public abstract void rescanFile(RedLineViolatedRule rule);

	public void exitDialog(){
		this.dispose();
	}

	
}
