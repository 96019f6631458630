/*
 * Runs the main Swing window of a static code-checking tool. init builds the layout, and
 * addRedLineRuleToTree loads the rule set from XML into `redLine` and into a checkbox tree; it
 * runs before addTable because the all-rules table is built from `redLine`. Pressing run turns the
 * checked tree nodes into a "+"-joined id list, and excute runs one PmdCommand through
 * RedLineRunner and keeps the result in `result`. resetTable, updateScanResultInfo and
 * updateFilter then refresh the tables, the summary and the row filter, in that order. Sending
 * mail and rescanning an edited file both need a finished scan, because they read `result`, the
 * timestamps and `scanTyps`.
 */
package com.qihoo.redline.ui;

import com.qihoo.redline.RedLine;
import com.qihoo.redline.RedLineRule;
import com.qihoo.redline.RedLineRuleProgram;
import com.qihoo.redline.RedLineRuleType;
import com.qihoo.redline.command.AbstractCommand;
import com.qihoo.redline.command.ICommand;
import com.qihoo.redline.mail.SendMail;
import com.qihoo.redline.pmd.PmdCommand;
import com.qihoo.redline.result.RedLineErrorFile;
import com.qihoo.redline.result.RedLinePassRule;
import com.qihoo.redline.result.RedLineRuleResult;
import com.qihoo.redline.result.RedLineViolatedRule;
import com.qihoo.redline.ui.table.ColorEditor;
import com.qihoo.redline.ui.table.ColorRenderer;
import com.qihoo.redline.ui.table.MyTable;
import com.qihoo.redline.ui.table.MyTableModel;
import com.qihoo.redline.ui.table.MyTableRowSorter;
import com.qihoo.redline.ui.table.PriorityColor;
import com.qihoo.redline.ui.tree.CheckBoxTreeCellRenderer;
import com.qihoo.redline.ui.tree.CheckBoxTreeNodeSelectionListener;
import com.qihoo.redline.ui.tree.RedLineTreeNode;
import com.qihoo.redline.ui.util.JTableUtil;
import com.qihoo.utils.AbstractComdUtils;
import com.qihoo.utils.Q;
import com.qihoo.utils.XmlParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultTreeModel;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.OutputDocument;
import net.htmlparser.jericho.Source;

// 红线GUI主窗口
public class MainWindow extends JFrame implements ActionListener,DocumentListener,MouseListener{


	private static final long serialVersionUID = 5732539306475037525L;

	/**
	 * 表头字段
	 */
	private String[] violatedColumnNames = {"        ID        ","      风险等级      ","规则名","可能风险","所属类","位置","规则描述","规则类型"};
    	
	
	/**
	 * The error table has a single column that lists the files which failed to parse.
	 */
	private String[] errorColumnNames = {"解析异常文件"};
	
	
	/**
	 * Shared by the pass table and the all-rules table, since both show rules without a class or a
	 * location.
	 */
	private String[] passColumnNames = {"        ID        ","      风险等级      ","规则名","可能风险","规则描述","规则类型"};
	
	
	/**
	 * 核心组件
	 */
	private JTree tree;// 树，规则树
	private JButton runBtn;// 开始检测 按钮
	private JButton selectSrcBtn;// 选择源文件目录 按钮
	private JTextField textFieldScrDir;// 源文件目录
	
	
	private  MyTable tableViolated ;// 触犯规则表
	private  MyTable tablePass ;	// 通过规则表
	/**
	 * Lists every rule from `redLine`; it is built once in addTable, and resetTable never rebuilds
	 * it.
	 */
	private  MyTable tableAllRules;
	private  MyTable tableError ;//错误文件 
	
	/**
	 * Each scroll pane wraps one table and becomes one tab of `resultTab`.
	 */
	private JScrollPane         scroll;
	private  JScrollPane		scroll2;
	private  JScrollPane		scroll3;
	private 	JScrollPane		scroll4;
	
	private JTabbedPane resultTab ;// 选项卡
	/**
	 * Stays null until the first excute; updateScanResultInfo and sendEmail check for null before
	 * they read it.
	 */
	private RedLineRuleResult result;// 检测结果
	/**
	 * Filled by addRedLineRuleToTree, and passed to every MyTableModel so that rows can be tied
	 * back to rule definitions.
	 */
	private RedLine redLine;// 规则集
	
	/**
	 * Its text is parsed by updateFilter, either as "priority:N" or as a regular expression.
	 */
	private JTextField filterText;// 过滤选项
	
	private JLabel scanResultInfoLabel;// 汇总信息显示
	private JLabel scanResultInfoTitle;// 汇总信息标题
	
	
	private JTextField mailsText;//邮件TextField
	private JButton sendMailsBtn;
	
	private JButton mBtnHelp;
	
	
	/**
	 * Orders violations by priority before mailContent writes them, so rows of the same level end
	 * up next to each other.
	 */
	private Comparator<RedLineViolatedRule> comparator = new RedLineRuleResult.RedLineViolatedRuleComparatorByPriority();
	
	
	/**
	 * The three time strings are set by excute and only read by mailContent for the summary row of
	 * the mail.
	 */
	private String costTime;
	private String startTime;
	private String endTime;
	
	
	 
	 
	// 记录检测的规则ID
	private String scanTyps;
	
	
	
	/**
	 * Builds the whole window at once; the tables stay empty until a scan runs.
	 */
	public MainWindow(){
		super();
		init();
	}

	public static void main(String[] args) {
		new MainWindow().setVisible(true);
	}
	
	
	
    // 初始化
	public void init(){
		
		//获取屏幕尺寸
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		//设置title
		setTitle("红线--静态代码检测工具");
		
		//设置最小窗体尺寸
		int minW = screenSize.width * 3/4;
	    // Integer math multiplies before it divides: on a 1920x1080 screen the size is 1440x810,
	    // and setBounds centres the window at x=(1920-1440)/2=240 and y=135.
	    int minH = screenSize.height * 3/4;
	    this.setMinimumSize(new Dimension(minW, minH));
        
        
        // 设置窗体显示大小及位置
        setBounds((screenSize.width-minW)/2, (screenSize.height-minH)/2, minW, minH);
        
        // The window has three regions: the source-folder bar in NORTH, the rule tree in WEST
        // (added by addRedLineRuleToTree) and the filter, mail and tables panel in CENTER.
        Container container = this.getContentPane();
        container.setLayout(new BorderLayout());
		
		
		JLabel label = new JLabel("请设置源文件夹：");
		this.textFieldScrDir = new JTextField(50);
		
		this.selectSrcBtn = new JButton("选择源文件夹....");
		this.runBtn = new JButton("开始检测");
		this.selectSrcBtn.addActionListener(this);
		this.runBtn.addActionListener(this);
		
		
		// Inside this panel the folder controls fill the centre and the help button sits at the
		// right edge.
		JPanel jPanel = new JPanel(new BorderLayout());
		JPanel jPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel jPanel3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		
		
		jPanel.add(jPanel2,BorderLayout.CENTER);
		jPanel.add(jPanel3,BorderLayout.EAST);
		
		jPanel2.add(label);
		jPanel2.add(this.textFieldScrDir);
		jPanel2.add(this.selectSrcBtn);
		jPanel2.add(this.runBtn);
		
		
		mBtnHelp = new JButton("帮助");
		mBtnHelp.addActionListener(this);
		
		
		jPanel3.add(mBtnHelp);
		
		
		container.add(jPanel,BorderLayout.NORTH);
		
		
		
		// Has to run before addTable, because it is where `redLine` gets set for the all-rules
		// model.
		addRedLineRuleToTree(container);// 规则树
		
		
		// A single GridBagConstraints is reused for every cell, so fill, anchor and ipadx carry
		// over to each later component unless they are set again.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		
	    // Row 0 holds the filter label and field, then the summary title and text; row 1 holds the
	    // mail label, the address field and the send button.
	    JPanel jPanelFilterAndSendMails = new JPanel();
	    jPanelFilterAndSendMails.setLayout(gridbag);
	    
	    
	    // The left-aligned FlowLayout keeps the grid at its preferred size at the left, instead of
	    // stretching it across the width.
	    JPanel filterAndSendMails = new JPanel();
	    filterAndSendMails.setLayout(new FlowLayout(FlowLayout.LEFT));
	    
	    filterAndSendMails.add(jPanelFilterAndSendMails);
	   
	    
	   
	   c.gridx=0;
	   c.gridy=0;
	   c.fill=GridBagConstraints.HORIZONTAL;
	   c.anchor =GridBagConstraints.EAST;
       JLabel label2 = new JLabel("过滤触犯规则表：",JLabel.RIGHT);
       gridbag.setConstraints(label2, c);
       jPanelFilterAndSendMails.add(label2);
	     
       
       c.gridx=1;
	   c.gridy=0;
	   c.ipadx=30;
	   filterText = new JTextField(25);
	   // Each insert, removal or change in this field reaches updateFilter through the three
	   // DocumentListener methods.
	   filterText.getDocument().addDocumentListener(this);
	   gridbag.setConstraints(filterText, c);
	   jPanelFilterAndSendMails.add(filterText);
	   
	   
	   
	   c.gridx=2;
	   c.gridy=0;
	   c.ipadx=30;
	   c.anchor =GridBagConstraints.WEST;
	   scanResultInfoTitle = new JLabel("汇总信息：",JLabel.RIGHT);
	   gridbag.setConstraints(scanResultInfoTitle, c);
	   jPanelFilterAndSendMails.add(scanResultInfoTitle);
	   // Hidden until updateScanResultInfo produces a non-empty summary.
	   scanResultInfoTitle.setVisible(false);
	   
	   
	   c.gridx=3;
	   c.gridy=0;
	   c.ipadx=30;
	   scanResultInfoLabel = new JLabel();
	   gridbag.setConstraints(scanResultInfoLabel, c);
	   jPanelFilterAndSendMails.add(scanResultInfoLabel);
	   
	   
       
	   
	   c.gridx=0;
	   c.gridy=1;
	   c.anchor =GridBagConstraints.EAST;
       JLabel mSendJLabel = new JLabel("发送邮件：",JLabel.RIGHT);
       gridbag.setConstraints(mSendJLabel, c);
       jPanelFilterAndSendMails.add(mSendJLabel);
       
       
       
       mailsText = new JTextField(25);
	   c.gridx=1;
	   c.gridy=1;
	   c.ipadx=30; 
	   c.fill=GridBagConstraints.HORIZONTAL ;
	   gridbag.setConstraints(mailsText, c);
	   jPanelFilterAndSendMails.add(mailsText);
	   
	   
	
	   sendMailsBtn = new JButton("发送");
	   c.gridx=2;
	   c.gridy=1;
	   // The insets object belongs to `c`, so the 5-pixel left gap applies to the send button,
	   // which is the last component added.
	   c.insets.left=5;
	   gridbag.setConstraints(sendMailsBtn, c);
	   jPanelFilterAndSendMails.add(sendMailsBtn);
	   
	   
	   sendMailsBtn.addActionListener(this);
	   
	   
	   // The filter and mail bar goes on top; addTable adds the tabbed tables to CENTER below it.
	   JPanel jTablesPanel = new JPanel();
	   jTablesPanel.setLayout(new BorderLayout());
	   jTablesPanel.add(filterAndSendMails,BorderLayout.NORTH);
	   container.add(jTablesPanel,BorderLayout.CENTER);
    
	   
       addTable(jTablesPanel);

    
       this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		
	}
	/**
	 * 添加表格，包括触犯规则表、通过检测规则表、检测异常错误文件表、所有规则集表
	 */
	private void  addTable(Container container){
		//触犯规则表
		tableViolated = new MyTable(new Object[][]{},violatedColumnNames);
		tableViolated.setRowHeight(30);
		// Double-clicks on this table are handled in mouseClicked, which opens the code editor for
		// the clicked violation.
		tableViolated.addMouseListener(this);
		
		
		//检测异常错误文件
		tableError = new MyTable(new Object[][]{},errorColumnNames);
		tableError.setRowHeight(30);
		
		
		//通过检测规则表
		tablePass = new MyTable(new Object[][]{},passColumnNames);
		tablePass.setRowHeight(30);
		
		
		//所有规则集表
		tableAllRules = new MyTable(new Object[][]{},passColumnNames);
		tableAllRules.setRowHeight(30);
		// The all-rules model is built while result is still null; only redLine is populated at this
		// point.
		MyTableModel model4 = new MyTableModel(MyTableModel.TABLE_TYPE_ALL_RULE,result,redLine);
		tableAllRules.setRowSorter(new MyTableRowSorter(model4));
		tableAllRules.setModel(model4);
		// Registered for PriorityColor, so any column the model reports with that class uses
		// ColorRenderer and ColorEditor.
		tableAllRules.setDefaultRenderer(PriorityColor.class, new ColorRenderer(true));
        tableAllRules.setDefaultEditor(PriorityColor.class, new ColorEditor());
		JTableUtil.fitTableColumns(tableAllRules,600);
		// Off, so neither this nor a later setModel replaces the MyTableRowSorter set above.
		tableAllRules.setAutoCreateRowSorter(false);


		// The tabs are, in order: violations, parse errors, passed rules and all rules.
		resultTab = new JTabbedPane();
		scroll =new JScrollPane(tableViolated);
		scroll.setOpaque(true);

		scroll2=new JScrollPane(tableError);
		scroll2.setOpaque(true);
		
		
		scroll3=new JScrollPane(tablePass);
		scroll3.setOpaque(true);
		
		scroll4=new JScrollPane(tableAllRules);
		scroll4.setOpaque(true);

		resultTab.addTab("触犯规则", scroll);
		resultTab.addTab("文件解析错误", scroll2);
		resultTab.addTab("通过规则", scroll3);
		resultTab.addTab("全部规则及说明", scroll4);
		container.add(resultTab,BorderLayout.CENTER);


	}
	/**
	 * 开始检测
	 */
	private void excute(String ids){
	
		// The path may point to a folder or to a single file, because the chooser accepts both.
		String scanSrcDir = this.textFieldScrDir.getText();
		
		
		//检测规则为空
		if(Q.isEmptyString(ids)){
			showDialog(this, "请勾选要检测的规则");
			return;
		}
		//未设置源代码路径
		if(Q.isEmptyString(scanSrcDir) || (!(new File(scanSrcDir).exists()))){
			showDialog(this, "请选择检测源文件目录");
			return;
		}
		

		// Arguments are "key=value" pairs, and ids is the "+"-joined list from the tree. The
		// report folder is the temp folder; the window writes no report there.
		String[] args = new String[]{"scanTypes="+ids,"scanSrcDir="+scanSrcDir,"reportSaveDir="+AbstractCommand.USER_DIR_TMP};
		
		
		// runner.run() returns the result directly, so the whole scan takes place inside the run
		// button's event handler.
		List<ICommand> cmds = new ArrayList<ICommand>();
		cmds.add(new PmdCommand(args));
		RedLineRunner runner = new RedLineRunner(cmds);
		
		
		// The start and end stamps are formatted strings; the cost comes from the millisecond
		// difference, so a 1500 ms scan hands 1500 to Q.toTimeString.
		this.startTime = Q.getSimpleDateFormatString();
		long startMillis = System.currentTimeMillis();
		result = runner.run();
		
		this.endTime = Q.getSimpleDateFormatString();
		long endMillis = System.currentTimeMillis();
		this.costTime = Q.toTimeString(endMillis - startMillis);
		

		
		//未检测出触犯规则
		if(result.violatedRuleList.size() == 0 && result.errorFileList.size() ==0){
			showDialog(this, "运行结束，未有触犯规则");
		}
		if(result.violatedRuleList.size() == 0 && result.errorFileList.size() >0){
			showDialog(this, "有文件解析错误");
		}
		
		// The tables follow every scan, also one that found nothing.
		resetTable();
		
		// The summary counts the rows of the new violated model, so it has to come after
		// resetTable.
		updateScanResultInfo();
		
		// 更新过滤规则表
		this.updateFilter();
		
		
		//更新扫描触犯规则
		scanTyps = ids;
	}


	
	
	
	/**
	 * 过滤指定规则表
	 */
	private void updateFilter() {
		// The text is read one of two ways: "priority:N" keeps rows whose level is N, and anything
		// else is used as a regular expression over every column.
		RowFilter<? super MyTableModel, ? super Integer> rf = null;
		
		String text = filterText.getText().trim();
		int priority = 0;
		try {
			boolean b = text.toLowerCase().startsWith("priority:");
			if(b){
				// Splitting uses the text as typed: "priority:2" gives ["priority","2"] and so
				// p=2. "priority:" gives one part, and "priority: 2" fails parseInt; both fall
				// back to the regex branch.
				String[] tmps = text.split(":");
				if(tmps.length == 2){
					try {
						priority = Integer.parseInt(tmps[1]);
					} catch (Exception e) {
						b = false;
					}
				}else{
					b = false;
				}
			}
			
			if(!b){
				// Covers column indexes 0 to 7; regexFilter keeps a row when any of these columns
				// contains a match, so empty text keeps every row.
				int[] cols = new int[this.violatedColumnNames.length];
				for(int i = 0;i<cols.length;i++){
					cols[i] = i;
				}
				rf = RowFilter.regexFilter(text, cols);
			}else{
				final int p = priority;
				rf = new RowFilter<MyTableModel, Integer>(){
					@Override
					public boolean include(
							RowFilter.Entry<? extends MyTableModel, ? extends Integer> entry) {
						MyTableModel model = entry.getModel();
						// Column 1 of the violated model is read as a PriorityColor; its priority
						// decides whether the row stays.
						PriorityColor color = (PriorityColor)model.getValueAt(entry.getIdentifier(), 1);
						
						
						if(color.priority.intValue() == p) {
							return true;
						}
						return false;
					}
				};	
			}
		} catch (PatternSyntaxException e) {
			return;
		}
		
		
		// resetTable installs a MyTableRowSorter, which is used here as a TableRowSorter; the
		// summary is recounted afterwards because the visible rows have changed.
		if(this.tableViolated.getRowSorter() != null) {
			((TableRowSorter) this.tableViolated.getRowSorter()).setRowFilter(rf);
			updateScanResultInfo();
		}
	}



	/**
	 * 更新汇总信息
	 */
	private void updateScanResultInfo() {
		// The text stays empty while no scan has run, and that hides the summary title further
		// down.
		String info = "";
		if(result != null){
			int errorCount = 0;
			int warningCount = 0;
			int suggestCount = 0;
			
			// getRowCount counts rows in the view after filtering, so the summary reflects only
			// the rows that pass the current filter.
			int rowCount = tableViolated.getRowCount();
			int colCount = tableViolated.getColumnCount();
			
			RedLineRuleResult tmpResult = new RedLineRuleResult();
			
			for(int row = 0;row<rowCount;row++){
				for(int col = 0;col<colCount;col++){
					// View indexes are converted to model indexes because sorting, filtering and
					// column moves make the two differ.
					int model_row = tableViolated.convertRowIndexToModel(row);
					int model_col = tableViolated.convertColumnIndexToModel(col);
					
					Object object = tableViolated.getModel().getValueAt(model_row, model_col);
					
					
					// Each PriorityColor cell found counts once under its level (1, 2 or 3); any
					// other level adds to no counter.
					if(object instanceof PriorityColor){
						tmpResult.violatedRuleList.add(((PriorityColor)object).getRedLineViolatedRule());
						
						switch(((PriorityColor) object).priority){
							case 1: errorCount++; break;
							case 2: warningCount++; break;
							case 3: suggestCount++; break;
						}
					}
				}
			}
			
			// The error-file count is taken from the whole result, not from the filter: 2 severe,
			// 3 warnings, 1 suggestion and 4 error files give a total of 10.
			info = "  严重数--" + errorCount + "  警告数--" + warningCount + "  建议数--" + suggestCount + "  异常文件数--" + result.errorFileList.size()+"  总计--" + (errorCount + warningCount + suggestCount + result.errorFileList.size());
		}
		
		if(Q.isEmptyString(info)){
			scanResultInfoTitle.setVisible(false);
		}else{
			scanResultInfoTitle.setVisible(true);
		}
		
		
		scanResultInfoLabel.setText(info);
		
		
	}


	
	
	

	/**
	 * 获取指定表格的特殊属性表格单元
	 * @param priority 优先级别:1严重 2 警告 3建议
	 * @return
	 */
	private PriorityColor getPriorityColor(String priority){
		// "1" maps to red with priority 1, "2" to amber with priority 2, and any other string to
		// grey with priority 3.
		PriorityColor color = null;
		
		if(priority.equals("1")){
			color = new PriorityColor(255, 81, 81,1);
		}else if(priority.equals("2")){
			color = new PriorityColor(198, 163, 0,2);
		}else{
			color = new PriorityColor(91, 91, 91,3);
		}
		
		return color;
	}



	
	/**
	 * 重置表格
	 */
	private void resetTable() {
		
		
		// A table is rebuilt when its new list is non-empty or it still shows rows, so a list that
		// is now empty empties its table.
		if(result.violatedRuleList.size() > 0 || tableViolated.getModel().getRowCount() > 0){
			// The current width is recorded first. After the columns are fitted with auto-resize
			// off, a narrower table switches to AUTO_RESIZE_ALL_COLUMNS so that the columns
			// stretch to fill the view.
			double w1 = tableViolated.getColumnModel().getTotalColumnWidth();
			
			
			tableViolated.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			MyTableModel model = new MyTableModel(MyTableModel.TABLE_TYPE_VIOLATE,result, redLine);
			MyTableRowSorter violatedTableRowSorter = new MyTableRowSorter(model);
	
			// The sorter and the model are built on the same MyTableModel instance, so the
			// sorter's indexes match the rows being shown.
			tableViolated.setRowSorter(violatedTableRowSorter);
			tableViolated.setModel(model);
			
			// Unlike the pass and all-rules tables, this one registers its renderer and editor for
			// Color.class.
			tableViolated.setDefaultRenderer(Color.class, new ColorRenderer(true));
			tableViolated.setDefaultEditor(Color.class, new ColorEditor());
			
			
			
			JTableUtil.fitTableColumns(tableViolated,500);
			
			double w2 = tableViolated.getColumnModel().getTotalColumnWidth();
			if(w2 < w1){
				tableViolated.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			}
			

			
			
			tableViolated.setAutoCreateRowSorter(false);
		}
		
		
		// Follows the same rebuild and width steps as the violated table, this time for the files
		// that failed to parse.
		if(result.errorFileList.size() > 0 || tableError.getModel().getRowCount() > 0){
			double w1 = tableError.getColumnModel().getTotalColumnWidth();
			
			
			tableError.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			MyTableModel myModel = new MyTableModel(MyTableModel.TABLE_TYPE_ERROR_FILE,this.result, this.redLine);
			
			tableError.setRowSorter(new MyTableRowSorter(myModel));
			tableError.setModel(myModel);
			
			
			
			JTableUtil.fitTableColumns(tableError,500);
			
			double w2 = tableError.getColumnModel().getTotalColumnWidth();
			if(w2 < w1){
				tableError.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			}
			

			
			
			tableError.setAutoCreateRowSorter(false);
			
		}
		

		
		
		// Follows the same rebuild and width steps for the rules that passed, with the
		// PriorityColor renderer the all-rules table uses.
		if(result.passRuleList.size() > 0 || tablePass.getModel().getRowCount() > 0){
			
			double w1 = tablePass.getColumnModel().getTotalColumnWidth();
			
			tablePass.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			MyTableModel myModel = new MyTableModel(MyTableModel.TABLE_TYPE_PASS,this.result, this.redLine);
			
			tablePass.setRowSorter(new MyTableRowSorter(myModel));
			tablePass.setModel(myModel);
			
			tablePass.setDefaultRenderer(PriorityColor.class, new ColorRenderer(true));
			tablePass.setDefaultEditor(PriorityColor.class, new ColorEditor());
			
			
			JTableUtil.fitTableColumns(tablePass,600);
			
			double w2 = tablePass.getColumnModel().getTotalColumnWidth();
			if(w2 < w1){
				tablePass.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			}
			

			
			
			tablePass.setAutoCreateRowSorter(false);
		}

	}
	
	private void addRedLineRuleToTree(Container container){
		
		try {
			// Loads the bundled rule XML; any exception in this method ends in the catch block's
			// dialog.
			XmlParser redLineParser = new XmlParser("xml/RedLineRule_All_zh_CN.xml", true);
			
			redLine = AbstractComdUtils.getRedLine(redLineParser);
			
			
			
			tree = new JTree();
			
			
			// The root carries ids "0","0"; its text reads "select all".
			RedLineTreeNode rootNode = new RedLineTreeNode("全部选择", "0","0");// 根节点
			
			
			
			// The tree has three levels: root, then rule types, then rules. Types from every
			// program are added under the same root. Labels read "description   [typeId]" and
			// "cname   [typeId-ruleId]".
			for (RedLineRuleProgram p : redLine.rulePrograms) {
				List<RedLineRuleType> types = p.sort();
				
				for (RedLineRuleType type : types) {
					RedLineTreeNode typeNode = new RedLineTreeNode(type.ruleTypeDescription+ "   [" +type.ruleTypeId+ "]", type.ruleTypeId,"0");// 类型
					
					rootNode.add(typeNode);
					
					List<RedLineRule> rules = type.sort();
					for (RedLineRule rule : rules) {
						RedLineTreeNode ruleNode = new RedLineTreeNode(rule.cname+ "   [" +type.ruleTypeId+"-"+rule.ruleId+ "]", type.ruleTypeId,rule.ruleId);// 规则
						typeNode.add(ruleNode);
					}
				}
			}
			
			
			DefaultTreeModel model = new DefaultTreeModel(rootNode);
			// Handles clicks on the tree's checkboxes, and the cell renderer set below draws them.
			tree.addMouseListener(new CheckBoxTreeNodeSelectionListener());
			tree.setModel(model);
			tree.setCellRenderer(new CheckBoxTreeCellRenderer());
			JScrollPane scroll = new JScrollPane(tree);
			scroll.setPreferredSize(new Dimension(250, 1000));
			container.add(scroll, BorderLayout.WEST);
			
			//默认规则全部检测，选择全部规则;
			rootNode.setSelected(true);
		} catch (Exception e) {
			showDialog(this,"解析xml/RedLineRule_All.xml规则文件错误！");
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// A single listener serves all four buttons and tells them apart by the event source.
		if (event.getSource() == selectSrcBtn) {
			JFileChooser fc = new JFileChooser();
			fc.addChoosableFileFilter(new FileFilter() {
				@Override
				public String getDescription() {
					return "java文件";
				}
				
				@Override
				public boolean accept(File file) {
					// This only affects what the chooser lists; its all-files filter stays
					// available. Folders are always listed, so they can be opened and chosen.
					if(file.isDirectory() || file.getAbsolutePath().endsWith(".java"))
						return true;
					return false;
				}
			});
			//显示文件与文件夹
			fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			
			// Opens the chooser at the current path when it exists, so picking again starts from
			// the last choice.
			String tmp = this.textFieldScrDir.getText();
			if(tmp != null){
				File f = new File(tmp);
				if(f.exists()){
					fc.setCurrentDirectory(f);
					fc.setSelectedFile(f);
				}
			}
			// Only an approved choice updates the field, and it stores the absolute path of
			// whatever file or folder was picked.
			int returnVal = fc.showOpenDialog(this);

            if (returnVal != JFileChooser.APPROVE_OPTION) {
               return;
            }
            File outFile = fc.getSelectedFile();
            
            String outFileName = outFile.getAbsolutePath();
            this.textFieldScrDir.setText(outFileName);
		
		} else if (event.getSource() == runBtn) {
			
			// Row 0 is always the root, so its subtree is the complete rule tree.
			RedLineTreeNode root = (RedLineTreeNode)this.tree.getPathForRow(0).getLastPathComponent();
			
			// 获取树中勾选的规则ID
			String ids = getRedLineTreeNodeId(root);
			//开始检测
			this.excute(ids);
		}
		else if(event.getSource() == sendMailsBtn){
			sendEmail();
		}
		else if(event.getSource() == mBtnHelp){
			try {
				// The help window is an anonymous JDialog set up in its instance initializer; it
				// covers 5/8 of the screen and shows the bundled help page. The IOException from
				// the JEditorPane constructor is caught below.
				JDialog dialog = new JDialog(this){
					private static final long serialVersionUID = 6931351196508131789L;

					{
						Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
						setTitle("红线使用帮助");
						int minW = screenSize.width * 5/8;
					    int minH = screenSize.height * 5/8;
					    // 设置窗体显示大小及位置
					    this.setBounds((screenSize.width-minW)/2, (screenSize.height-minH)/2, minW, minH);
					    
					    Container mainContainer = this.getContentPane();
					    mainContainer.setLayout(new BorderLayout());
					    JEditorPane html = new JEditorPane(MainWindow.class.getResource("/html/help.htm"));
					    html.setEditable(false);
					    JScrollPane scrollPane = new JScrollPane(html);
					    mainContainer.add(scrollPane,BorderLayout.CENTER);
					}
				};
				dialog.setVisible(true);
			} catch (IOException e) {
				showDialog(this,"帮助文件获取出错！");
			}
		}
	}
	
	
	 public void sendEmail(){
		// Requires both an address and a finished scan; the else branch reports which of the two
		// is missing, and a missing scan is reported first.
		String mails = mailsText.getText();
		if(!Q.isEmptyString(mails) && result != null){
			// Walks the visible rows the same way updateScanResultInfo does, so the mail contains
			// only the violations that pass the current filter.
			int rowCount = tableViolated.getRowCount();
			int colCount = tableViolated.getColumnCount();
			
			
			RedLineRuleResult tmpResult = new RedLineRuleResult();
			
			
			for(int row = 0;row<rowCount;row++){
				for(int col = 0;col<colCount;col++){
					
					int model_row = tableViolated.convertRowIndexToModel(row);
					int model_col = tableViolated.convertColumnIndexToModel(col);
					
					
					Object object = tableViolated.getModel().getValueAt(model_row, model_col);
					
					if(object instanceof PriorityColor){
						tmpResult.violatedRuleList.add(((PriorityColor)object).getRedLineViolatedRule());
					}
				}
			}
			// The pass and error lists are copied whole from the last scan; the filter applies to
			// violations only.
			tmpResult.passRuleList = this.result.passRuleList;
			tmpResult.errorFileList = this.result.errorFileList;
			
			String mailContent = mailContent(tmpResult,startTime,endTime,costTime);
			
			
			// The subject counts the filtered violations, for example "…总共3个触犯规则" when three rows
			// are visible.
			String mTitle = "红线扫描报告,总共" + tmpResult.violatedRuleList.size() + "个触犯规则";
			
			SendMail.sendMail(mTitle, mailContent, mails, null);
			
		}else{
			if(result == null){
				showDialog(this,"您还没检查源码");
				return;
			}
			showDialog(this,"邮件地址不能为空");
			return;
		}
	}
	 
	 

	private String mailContent(RedLineRuleResult tmpResult,String startTime,String endTime,String costTime) {
		//tmpResult 检测结果，
		//startTime 检测开始时间
		//endTime  结束时间
		//costTime 总共用时
		
		InputStream in = AbstractCommand.class.getResourceAsStream("/html/testResult.html");

		Source source = null;

		try {
			source = new Source(in);
			in.close();
		} catch (IOException e1) {
			showDialog(this,"打开html错误");
			Q.throwError("打开html错误");
		}

		// Every insert and remove below is placed at a position in the original `source`, and
		// toString applies them all at the end.
		OutputDocument outputDocument = new OutputDocument(source);

		

		// The template has to contain each of these ids, because getElementById returns null for
		// an id that is absent.
		Element violatedRuleTable = source.getElementById("violatedRuleTable");

		Element violatedRuleElement = source.getElementById("violatedRule");

		Element errorFileTable = source.getElementById("errorFileTable");
		Element errorFileElement = source.getElementById("errorFile");
		

		Element totalResultTable = source.getElementById("totalresults");
		Element totalResultElement = source.getElementById("totalresult");

		Element passRuleTable = source.getElementById("passRuleTable");

		Element passRuleElement = source.getElementById("passRule");
		
		
		Element srcDirElement =  source.getElementById("srcDir");

		
		//添加源文件路径
		outputDocument.insert(srcDirElement.getContent().getBegin(), "扫描项目:"+this.textFieldScrDir.getText());
		
		// The summary row holds the start, end and elapsed time, then the severe, warning and
		// suggestion counts, then the number of error files.
		String tr = "<tr>";

		tr = tr + "<td>" + startTime + "</td>";
		tr = tr + "<td>" + endTime + "</td>";
		tr = tr + "<td>" + costTime + "</td>";

		int failNumber = 0;
		int warningNumber = 0;
		int suggestNumber = 0;

		// Priority "1" counts as severe and "2" as a warning; any other value counts as a
		// suggestion.
		for (RedLineViolatedRule rule : tmpResult.violatedRuleList) {
			if (rule.rule.rulePriority.equalsIgnoreCase("1")) {
				failNumber++;
			} else  if (rule.rule.rulePriority.equalsIgnoreCase("2")) {
				warningNumber++;
			}else{
				suggestNumber++;
			}
				
		}
		
		
		//依次添加严重、警告、建议的个数
		
		if(failNumber > 0){
			// A count is a link only when it is above zero, because the matching anchor is written
			// only on the first violation row of that level.
			tr = tr + "<td style='color:" + AbstractComdUtils.getColor(1) + "'>" +"<a  href='#fail'>"+ failNumber + "</a>" + "</td>";
		}else{
			tr = tr + "<td style='color:" + AbstractComdUtils.getColor(1) + "'>" + failNumber + "</td>";
		}
		
		if(warningNumber > 0){
			tr = tr + "<td style='color:" + AbstractComdUtils.getColor(2) + "'>" + "<a  href='#warning'>" +warningNumber + "</a>" + "</td>";
		}else{
			tr = tr + "<td style='color:" + AbstractComdUtils.getColor(2) + "'>" + warningNumber + "</td>";
		}
		
		
		if(suggestNumber > 0){
			tr = tr + "<td style='color:" + AbstractComdUtils.getColor(3) + "'>" +  "<a  href='#suggest'>" + suggestNumber + "</a>" + "</td>";
		}else{
			tr = tr + "<td style='color:" + AbstractComdUtils.getColor(3) + "'>" + suggestNumber + "</td>";
		}
		
		
		
		//以下显示错误个数
		tr = tr + "<td>" + tmpResult.errorFileList.size() + "</td>";
		
		
		
		// Inserted at the end of the totalresult element.
		outputDocument.insert(totalResultElement.getEnd(), tr + "</tr>");
		outputDocument.insert(totalResultTable.getEnd(), "<br/>");

		if (tmpResult.errorFileList.size() != 0) {
			for (RedLineErrorFile errorFile : tmpResult.errorFileList) {
				tr = "<tr>";
				tr = tr + "<td>" + errorFile.file + "</td>";
				outputDocument.insert(errorFileElement.getEnd(), tr + "</tr>");
			}
			outputDocument.insert(errorFileTable.getEnd(), "<br/>");

		} else {
			// An empty section takes its whole table out of the mail, rather than leaving an empty
			// table.
			outputDocument.remove(errorFileTable);
		}
		

		if (tmpResult.violatedRuleList.size() != 0) {
			
			// The rows are sorted by priority before the loop, so the anchor placed on the first
			// row of each level sits where that level's rows begin.
			Collections.sort(tmpResult.violatedRuleList, comparator);
			
			
			boolean isAddAnchorFail = false;
			boolean isAddAnchorWarning = false;
			boolean isAddAnchorSuggest = false;
			
			
			for (RedLineViolatedRule violatedRule : tmpResult.violatedRuleList) {
				String method = "";
				if(!Q.isEmptyString(violatedRule.method)){
					method = "方法:" + violatedRule.method + "<br/>";
				}
				
				String anchor = "";
				
				if(!isAddAnchorFail && violatedRule.rule.rulePriority.equalsIgnoreCase("1")){
					anchor = anchor + "<a name='fail'/>";
					isAddAnchorFail = true;
				}else if(!isAddAnchorWarning && violatedRule.rule.rulePriority.equalsIgnoreCase("2")){
					anchor = anchor + "<a name='warning'/>";
					isAddAnchorWarning = true;
				}else if(!isAddAnchorSuggest && violatedRule.rule.rulePriority.equalsIgnoreCase("3")){
					anchor = anchor + "<a name='suggest'/>";
					isAddAnchorSuggest = true;
				}
				
				tr = "<tr>";

				// The first cell shows the id as typeId-ruleId; the level anchor, when set for
				// this row, follows the link.
				tr = tr + "<td> <a href='#" + Math.random()+ "'>" + violatedRule.rule.ruleType.ruleTypeId +"-" +violatedRule.rule.ruleId + "</a>" + anchor+"</td>";
				
				tr = tr + "<td style='background:" + AbstractComdUtils.getColor(violatedRule.rule) + "'></td>";
				tr = tr + "<td>" + violatedRule.rule.cname + "</td>";
				tr = tr + "<td>" + violatedRule.rule.risk + "</td>";
				tr = tr + "<td><a target='_blank'  href='file:///" + (violatedRule.file)+ "'>" + violatedRule.file +"</a></td>";
				tr = tr + "<td>" + violatedRule.packageName +"."+ violatedRule.className +"</td>";
				// When the begin and end lines match, a single line is printed ("行:12"); otherwise
				// both are printed ("开始行:12" and "结束行:20").
				boolean  islineEquls = violatedRule.beginline.equalsIgnoreCase(violatedRule.endline);
				tr = tr + "<td>" + method +(islineEquls ? "行:":"开始行:")+violatedRule.beginline+"<br/>"+(islineEquls ? "":("结束行:"+violatedRule.endline+"<br/>"))+"</td>";
				tr = tr + "<td>" + violatedRule.rule.ruleDescription + "</td>";
				tr = tr + "<td>" + violatedRule.rule.ruleType.ruleTypeDescription + "</td>";
				// Every violation row is inserted at the end of the violatedRule element.
				outputDocument.insert(violatedRuleElement.getEnd(), tr + "</tr>");
			}
			outputDocument.insert(violatedRuleTable.getEnd(), "<br/>");

		} else {
			outputDocument.remove(violatedRuleTable);
		}

		if (tmpResult.passRuleList.size() != 0) {

			// The list has the same contents as tmpResult.passRuleList, which sendEmail assigns
			// from `result`.
			for (RedLinePassRule passRule : result.passRuleList) {
				tr = "<tr>";

				tr = tr + "<td>" + (passRule.rule.ruleType.ruleTypeId +"-" +passRule.rule.ruleId)+ "</td>";
				tr = tr + "<td style='background:" + AbstractComdUtils.getColor(passRule.rule) + "'></td>";
				tr = tr + "<td>" + passRule.rule.cname + "</td>";
				tr = tr + "<td>" + passRule.rule.risk + "</td>";
				tr = tr + "<td>" + passRule.rule.ruleDescription + "</td>";
				tr = tr + "<td>" + passRule.rule.ruleType.ruleTypeDescription + "</td>";
				
				outputDocument.insert(passRuleElement.getEnd(), tr + "</tr>");
			}
			outputDocument.insert(passRuleTable.getEnd(), "<br/>");
		} else {
			outputDocument.remove(passRuleTable);
		}
		
		
		
		return outputDocument.toString();
	}


	
	
	
	
	
	
	
	/** 获取树中勾选节点的规则ID，以+分隔 */
	public String getRedLineTreeNodeId(RedLineTreeNode root){
		// Recurses depth-first. A checked node adds its own id and its children are skipped; an
		// unchecked branch adds only the ids of its checked descendants. For example, a checked
		// type A and an unchecked type B with one checked rule give A's id, then that rule's id,
		// joined by "+".
		int count = root.getChildCount();
		String ids = "";
		for(int i = 0;i<count;i++){
			RedLineTreeNode node = (RedLineTreeNode) root.getChildAt(i);
			
			if(node.isSelected()){
				ids +=  node.getRedLineId()+"+";
			}else if(!node.isLeaf()){
				String id = getRedLineTreeNodeId(node);
				if(id!= null && id.length() !=0)
				ids += id +"+";
			}
		}
		// Removes the trailing "+"; when nothing is checked the result is "", which excute
		// rejects.
		if(ids.endsWith("+")){
			ids = ids.substring(0,ids.length() - 1);
		}
		return ids;
	}
	
	
	
	
	/**
	 * 结果过滤文本框文字改变事件
	 */
	@Override
	public void changedUpdate(DocumentEvent event) {
		// Any kind of change to the filter field re-runs the filter, whether it is an attribute
		// change, an insert or a removal.
		updateFilter();
	}
	/**
	 * 结果过滤文本框插入文字事件
	 */
	@Override
	public void insertUpdate(DocumentEvent event) {
		updateFilter();
	}
	/**
	 * 结果过滤文本框移除文字事件
	 */
	@Override
	public void removeUpdate(DocumentEvent event) {
		updateFilter();
	}
	
	
	/**
	 * 对话框
	 * @param c 父组件
	 * @param message 内容
	 */
	public static void showDialog(Component c,String message){
		// Static, so the anonymous dialog in mouseClicked can show messages over itself instead of
		// over the main window.
		JOptionPane.showMessageDialog(c,message);
	
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		
		
		// Only double-clicks on the violations table are handled; every other click is ignored.
		if(e.getSource() ==  this.tableViolated && e.getClickCount()==2){
			int colCount = tableViolated.getColumnCount();
			int row = tableViolated.rowAtPoint(e.getPoint());
			
			
			// rowAtPoint gives a view row, which has to be converted before the model can be read,
			// since the view may be sorted or filtered.
			int model_row = tableViolated.convertRowIndexToModel(row);
			
			// Takes the violation from the first PriorityColor cell of the row; the break below
			// stops the loop there.
			for(int col = 0;col<colCount;col++){
				int model_col = tableViolated.convertColumnIndexToModel(col);
				Object object = tableViolated.getModel().getValueAt(model_row, model_col);
				if(object instanceof PriorityColor){
					RedLineViolatedRule rule = ((PriorityColor) object).getRedLineViolatedRule();
					
					File file = new File(rule.file);
					
					if(file.exists()){
						new CodeEditDialog(this,rule){
							private static final long serialVersionUID = 2226593737894278872L;

							@Override
							public void rescanFile(RedLineViolatedRule rule){
	
								// Re-checks only the edited file, using the rule ids of the last
								// full scan that excute stored in `scanTyps`.
								String[] args = new String[]{"scanTypes="+MainWindow.this.scanTyps,"scanSrcDir="+rule.file,"reportSaveDir="+AbstractCommand.USER_DIR_TMP};
								
								
								List<ICommand> cmds = new ArrayList<ICommand>();
								cmds.add(new PmdCommand(args));
								RedLineRunner runner = new RedLineRunner(cmds);
								
								
								RedLineRuleResult newResult = runner.run();
								
								// A parse failure in the edited file stops here and leaves the
								// table as it was.
								if(newResult.errorFileList.size() >0){
									MainWindow.showDialog(this,"修改的文件解析出错，请检查：" + newResult.errorFileList.get(0).file);
									return;
								}
								
								((MyTableModel)MainWindow.this.tableViolated.getModel()).refreshTableViolated(newResult,rule);
								
								// After the model changes, the summary is recounted and then the
								// filter is applied again, so both match the refreshed rows.
								MainWindow.this.updateScanResultInfo();
								
								MainWindow.this.updateFilter();
							}
						};
					}else{
						showDialog(this,"未能找到文件：" + rule.file);
					}
					break;
				}
			}
		}
	}
	/**
	 * MouseListener requires these methods; only mouseClicked does anything.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	@Override
	public void mouseExited(MouseEvent e) {
	}
	@Override
	public void mousePressed(MouseEvent e) {
	}
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	
	
	

}
