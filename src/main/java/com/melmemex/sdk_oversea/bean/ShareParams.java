/*
 * Plain holder for the parts of a shared link: caption, description, name, picture, URL and
 * message text. Every field starts as null. The fields are package-private, so classes in this
 * package can set them directly without the setters.
 */
package com.melmemex.sdk_oversea.bean;

public class ShareParams
{

	/**
	 * Facebook Caption.
	 */
	String	linkCaption;
	/**
	 * Facebook Description. 本链接的简短描述
	 */
	String	linkDescription;
	/**
	 * Facebook Name. 本链接的标题
	 */
	String	linkName;
	/**
	 * Facebook Picture.
	 */
	String	linkPicture;
	/**
	 * Facebook ：link. URL超级连接地址
	 */
	String	link;

	/**
	 * Facebook Message.
	 */
	String	comment;
	
	
	public String getComment()
		{
		return comment;
		}
	public String getLink()
		{
		return link;
		}
	public String getLinkCaption()
		{
		return linkCaption;
		}
	public String getLinkDescription()
		{
		return linkDescription;
		}
	public String getLinkName()
		{
		return linkName;
		}
	public String getLinkPicture()
		{
		return linkPicture;
		}
	public void setComment(String comment)
		{
		this.comment = comment;
		}
	public void setLink(String link)
		{
		this.link = link;
		}
	public void setLinkCaption(String linkCaption)
		{
		this.linkCaption = linkCaption;
		}
	public void setLinkDescription(String linkDescription)
		{
		this.linkDescription = linkDescription;
		}
	public void setLinkName(String linkName)
		{
		this.linkName = linkName;
		}
	public void setLinkPicture(String linkPicture)
		{
		this.linkPicture = linkPicture;
		}
	/**
	 * The output is labelled "ShareParameters" rather than the class name, which matters when
	 * searching logs for these values.
	 */
	@Override
	public String toString()
		{
		return "ShareParameters [link=" + link + ", linkPicture=" + linkPicture + ", linkName=" + linkName + ", linkCaption=" + linkCaption + ", linkDescription=" + linkDescription + ", comment=" + comment + "]";
		}

}
