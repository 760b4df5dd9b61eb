package com.taldaro.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.Socket;

// minimal SMTP client: sends a message, optionally with a base64 encoded attachment
public class SendMail{  
		
	static int SMTPport = 3001;
	
	static Socket socket;
	static DataInputStream in;
	static DataOutputStream out;
	static PrintStream prout;

	String mailServer = System.getProperty("icp.smtp.host", "websmtp.example");
	
	public SendMail(){		
		
	}
	
	public void sendMail(){
	    
	}

	public static void main(String[] args){
	    try{

	    	File file = new File("rcpt");
		    FileInputStream is = new FileInputStream(file);

		    SendMail sm = new SendMail();
		    sm.send("test",null,"test",is);
	    }catch(Exception e){
		e.printStackTrace();
	    }
		
	}

	
	/**
	 * Each line read from receivers becomes one RCPT TO address, and the stream is closed
	 * afterwards. The attachment content is always read from temp_excel_document.xls, and filename
	 * only names it in the header.
	 */
	public void send(String subj, String filename, String body, FileInputStream receivers){
			
	    try{
	    	Socket s = new Socket(mailServer, SMTPport);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(),"8859_1"));
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(),"8859_1"));
			String boundary = "DataSeparatorString";
			
			// Commands before DATA go through the reading sendln, which consumes exactly one reply
			// line per command and keeps the dialogue in step.
			sendln(in, out, "HELO localhost");
			sendln(in, out, "MAIL FROM: <statistics@company.example>");

			try {
				BufferedReader rcptfile = new BufferedReader(new InputStreamReader(receivers));
				boolean eof=false;
				
				while(!eof) {
					String rcpt = rcptfile.readLine();
					if (rcpt == null) eof=true;
					else sendln(in, out, "RCPT TO: "+rcpt);
				}
				rcptfile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendln(in, out, "DATA");

			// Structure message
			sendln(out,"MIME-Version: 1.0");
			sendln(out,"Subject: "+subj);
			sendln(out,"From: Statistics <statistics@company.example>");

			// Every part begins with a line of "--" followed by this boundary, and the last one is
			// closed by the boundary followed by "--". The blank lines end the message headers and the
			// body part's (empty) headers.
			sendln(out,"Content-Type: multipart/mixed; boundary=\"" + boundary + "\"\r\n");
			sendln(out,"--" + boundary + "\r\n");
			sendln(out,body);
			sendln(out,"\r\n--" + boundary + (filename == null ? "--" : ""));

			if(filename != null){
				sendln(out,"Content-Disposition: attachment;filename=\""+filename+"\"");
				// The trailing CRLF adds the blank line that ends the part headers before the
				// encoded data.
				sendln(out,"Content-transfer-encoding: base64\r\n");
				MIMEBase64.encode("temp_excel_document.xls",out);
				sendln(out,"\r\n--" + boundary + "--");
			}

			// A lone "." ends the message data. The replies still owed are read until the server
			// closes after QUIT: closing with unread replies resets the connection, and the server
			// may then drop the message.
			sendln(out, ".");
			sendln(out, "QUIT");
			while (in.readLine() != null);
			s.close();
	    }catch(Exception e){
			e.printStackTrace();
	    }
	}
	
	public void sendln(BufferedReader in, BufferedWriter out, String s){
	    try{
		out.write(s + "\r\n");
		out.flush();
		System.out.println(s);
		s = in.readLine();
		System.out.println(s);
	    } catch(Exception e){
		e.printStackTrace();
	    }
	}
	
	public void sendln(BufferedWriter out, String s){
	    try{
		out.write(s + "\r\n");
		out.flush();
		System.out.println(s);
	    } catch(Exception e){
		e.printStackTrace();
	    }
	}
		
}
