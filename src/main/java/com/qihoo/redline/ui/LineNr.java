/*
 * Builds the editable text area for a file, with this panel drawing line numbers beside the
 * visible rows. The constructor loads the file's lines, joins them, binds Ctrl+Z and Ctrl+Y to an
 * UndoManager, and selects the rule's beginline to endline. After each key release it compares the
 * text to srcText and reports the outcome through the abstract textModified; resetScrText moves
 * that baseline. Every repaint of the text area also repaints this panel, whose paint widens the
 * panel as numbers grow and shifts the scroll pane to fit.
 */
package com.qihoo.redline.ui;

import com.qihoo.redline.result.RedLineViolatedRule;
import com.qihoo.utils.FileUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.UndoManager;

public abstract class LineNr extends JPanel {
	private static final long serialVersionUID = -1223511647070445333L;
	private UndoManager undomg;
	public JTextArea textArea;
	public JScrollPane scrollPane;
	private int width;
	private int charWidth;
	/**
	 * Baseline text used to decide whether the editor content counts as modified.
	 */
	private String srcText;

	public LineNr(RedLineViolatedRule rule, String charset) {
		List<String> texts = FileUtil.getTextsFromFile(rule.file, charset);
		int totalLineCount = texts.size();
		charWidth = getFontMetrics(getFont()).charWidth('0');
		int w = getFontMetrics(getFont()).stringWidth(Integer.toString(totalLineCount));
		// One '0' width of padding plus the width of the line count's digits: a 250-line file
		// reserves four digit widths.
		width = charWidth + w;
		setMinimumSize(new Dimension(width, 30));
		setPreferredSize(new Dimension(width, 30));
		textArea = new JTextArea() {
			private static final long serialVersionUID = 6195625029078900278L;
			public void paint(Graphics g) {
				super.paint(g);
				// Keeps the numbers in step with scrolling and edits, since this panel has no
				// other trigger to redraw.
				LineNr.this.repaint();
			}
		};
		undomg = new UndoManager();
		Document doc = textArea.getDocument();
		doc.addUndoableEditListener(undomg);
		textArea.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				super.keyPressed(e);
				if (e.isControlDown()
						&& e.getKeyCode() == KeyEvent.VK_Z) {
					if (undomg.canUndo()) {
						undomg.undo();
					}
				} else if (e.isControlDown()
						&& e.getKeyCode() == KeyEvent.VK_Y) {
					if (undomg.canRedo()) {
						undomg.redo();
					}
				}

				
			}
		});
		srcText = getText(texts);
		textArea.setText(srcText);
		// Loading the file is not an edit, so undo stops at the text as loaded.
		undomg.discardAllEdits();
		scrollPane = new JScrollPane(textArea);
		textArea.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				textModified(!textArea.getText().equals(srcText));
			}
		});
		try {
			int jumpToStartLine = Integer.parseInt(rule.beginline), jumpToEndLine = Integer
					.parseInt(rule.endline);
			// A start line past the end of the file is clamped to the last line.
			jumpToStartLine = jumpToStartLine > totalLineCount ? totalLineCount
					: jumpToStartLine;
			int selectionStart = textArea
					.getLineStartOffset(jumpToStartLine - 1), selectionEnd = textArea
					.getLineEndOffset(jumpToEndLine - 1);
			// getLineEndOffset includes the newline, so 1 is taken off to keep it out of the
			// selection, except when the start is the last line.
			if (jumpToStartLine != totalLineCount)
				selectionEnd -= 1;
			textArea.requestFocus();
			textArea.setSelectionStart(selectionStart);
			textArea.setSelectionEnd(selectionEnd);

		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
	}
	
	public void resetScrText(){
		srcText = textArea.getText();
	}
	
	public void textAreaRequestFocus() {
		textArea.requestFocus();
	}

	public abstract void textModified(boolean isModified);

	private static String getText(List<String> texts) {
		String text = "";
		for (String line : texts) {
			// Every line gets a trailing newline, so the text ends with one; an empty list gives
			// an empty string.
			text += line + "\n";
		}
		return text;
	}

	public void paint(Graphics g) {
		super.paint(g);
		// Offsets of the characters at the viewport's top-left and bottom-right corners bound the
		// lines to number.
		int start = textArea.viewToModel(scrollPane.getViewport()
				.getViewPosition());
		int end = textArea.viewToModel(new Point(scrollPane.getViewport()
				.getViewPosition().x
				+ textArea.getWidth(), scrollPane.getViewport()
				.getViewPosition().y
				+ textArea.getHeight()));

		Document doc = textArea.getDocument();
		// Element indexes are zero-based, so 1 is added to get line numbers.
		int startline = doc.getDefaultRootElement().getElementIndex(start) + 1;
		int endline = doc.getDefaultRootElement().getElementIndex(end) + 1;

		int fontHeight = g.getFontMetrics(textArea.getFont()).getHeight();
		int fontDesc = g.getFontMetrics(textArea.getFont()).getDescent();
		int starting_y = -1;
		try {
			// Baseline of the first visible line: its top in viewport coordinates plus the font
			// height minus the descent.
			starting_y = textArea.modelToView(start).y
					- scrollPane.getViewport().getViewPosition().y + fontHeight
					- fontDesc;
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		int y = starting_y;
		for (int line = startline; line <= endline; line++) {
			String lineStr = Integer.toString(line);
			int w = getFontMetrics(getFont()).stringWidth(lineStr);
			int pw = getParent().getWidth();
			// The width only grows, so the strip never narrows after showing a longer number.
			if (width < w + charWidth)
				width = w + charWidth;
			this.setBounds(this.getX(), this.getY(), width, getHeight());
			scrollPane.setBounds(width,scrollPane.getY(),
					pw - width, scrollPane.getHeight());
			String space = "";
			String tmpLine = lineStr,endLine=Integer.toString(endline);
			while(tmpLine.length() < endLine.length()){
				tmpLine += "0";
				space += "0";
			}
			int sw = 0;
			if(space.length() > 0){
				sw = getFontMetrics(getFont()).stringWidth(space);
			}
			g.drawString(lineStr, sw, y);
			y = y + fontHeight;
		}
	}

}
