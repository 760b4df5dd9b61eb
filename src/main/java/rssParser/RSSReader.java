package rssParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class that reads in an RSS feed and creates a linked list of RSSItems (each of which holds a news item). Users can access the next item in the list of news titles
 * by calling RSSItem.getNext(). Calling RSSItem.getNext() on the final RSSItem will return a null value, which gives a convenient way to access the news titles one a time.
 * The first RSSItem in the list holds the channel itself.
 *
 */
public class RSSReader extends DefaultHandler implements Serializable{

	static final long serialVersionUID = 1L;
	boolean item = false;
	/**
	 * Holds the text since the last end tag. Each end tag trims it, reads it and then clears it.
	 */
	String xml_text = "";
	
	String itemDescription = "";
	String itemLink = "";
	String itemTitle = "";
	String channelDescription = "";
	String channelLink = "";
	String channelTitle = "";
	
	RSSItem firstItem = null;
	RSSItem currentItem = null;
	
	public RSSReader(){
		
	}

	public static void main(String[] args) {
		
	}
	
	/**
	 * This method uses this RSSReader to parse the given url, and returns the News items as a linked list of RSSItems.
	 * Errors are printed and the items parsed so far are returned.
	 * @param url The url to parse as an RSS feed
	 */
	public RSSItem parse(String url){
		try{
			URL weburl = new URL(url);
			URLConnection webCon = weburl.openConnection();
			DataInputStream in = new DataInputStream(webCon.getInputStream());
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setValidating(false);
			// Do not resolve external entities or DTDs from the fetched document
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser sp = spf.newSAXParser();
			byte[] buffer = new byte[4096];
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			while(true) {
				int read = in.read(buffer);
				if(read==-1){
					break;
				}
				outputStream.write(buffer, 0, read);
			}
			outputStream.close();
			in.close();
			System.out.println(outputStream.toString());
			// Parse the input
			sp.parse( new ByteArrayInputStream(outputStream.toByteArray()), this );
			sp = null;
			spf = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		// Fields are not reset between calls, so parsing again with the same reader extends the
		// earlier list.
		return firstItem;
		
	}
	

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts){
		System.out.println(qName);
		System.out.println(xml_text);
		// While this flag is set, title, link and description go to the item fields. The item end
		// tag clears it.
		if (qName.equalsIgnoreCase("item")){
			this.item = true;
		}
	}
	
	@Override
	public void endElement(String uri, String name, String qName){
		xml_text = xml_text.trim();
		// Unlike the other tags, "description" must match case exactly.
		if (qName.equals("description")){
			if (item){
				this.itemDescription = xml_text;
			}else{
				this.channelDescription = xml_text;
			}
		}else if(qName.equalsIgnoreCase("title")){
			if (item){
				this.itemTitle = xml_text;
			}else{
				this.channelTitle = xml_text;
			}
			
		}else if(qName.equalsIgnoreCase("link")){
			if (item){
				this.itemLink = xml_text;
			}else{
				this.channelLink = xml_text;
			}
			
		}else if(qName.equalsIgnoreCase("item")){
			RSSItem newItem = new RSSItem(itemDescription, itemLink, itemTitle);
			if (this.firstItem == null){
				this.firstItem = newItem;
				this.currentItem = newItem;
			}else{
				this.currentItem.setNext(newItem);
				this.currentItem = newItem;
			}
			
			this.itemDescription = "";
			this.itemLink = "";
			this.itemTitle = "";
			this.item = false;
		}else if(qName.equalsIgnoreCase("channel")){
			// The channel closes after its items, so prepending its item here puts it at the head
			// of the list.
			RSSItem newItem = new RSSItem(this.channelDescription, this.channelLink, this.channelTitle);
			newItem.setNext(this.firstItem);
			this.firstItem = newItem;
			
		}
		// An element's value is only the text since the previous end tag, so a parent's text read
		// before its children close is lost.
		xml_text = "";
		
	}
	
	@Override
	public void characters(char ch[], int start, int length){
			// SAX may deliver one text node in several chunks. They are joined as they are, so "a "
			// then " b" gives "a  b"; the end tag trims the whole text.
			String chars = new String(ch, start, length);
			if( chars.length() > 0) {
				xml_text = xml_text + chars;
			}
	}

}
