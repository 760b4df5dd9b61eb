package rssParser;

/**
 * Class that represents a single RSS news item.
 *
 */
public class RSSItem{

	String description;
	String link;
	String title;
	RSSItem next;
	
	/**
	 * Constructor
	 * @param description The description of the news article
	 * @param link The link to the news item
	 * @param title The title of the news item
	 */
	public RSSItem(String description, String link, String title){
		this.description = description;
		this.link = link;
		this.title = title;
		// A new item has no successor until setNext is called, so it is the last item of its list.
		this.next = null;
	}
	
	public static void main(String[] args) {
	}
	
	/**
	 * Returns the next news item, or returns null if this is the last news item
	 */
	public RSSItem getNext(){
		return next;
	}
	
	/**
	 * Set's the next item in the list of news titles
	 * @param next The following RSSItem
	 */
	public void setNext(RSSItem next){
		this.next = next;
	}
	
	public String getDescription(){
		// The stored text stays raw; every "&" is escaped on each read, so the getters differ from
		// the setters' input. A null field throws here.
		return description.replace("&", "&amp;");
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public String getLink(){
		return link.replace("&", "&amp;");
	}
	
	public void setLink(String link){
		this.link = link;
	}
	
	public String getTitle(){
		return title.replace("&", "&amp;");
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	
	
}
