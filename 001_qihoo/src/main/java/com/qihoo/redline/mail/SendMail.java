package com.qihoo.redline.mail;

// SKELETON: to be written (issue 7)
public class SendMail {
	public static void sendMail(String title, String content, String addresses, String from) {
	}
}
