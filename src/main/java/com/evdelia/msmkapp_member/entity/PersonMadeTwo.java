/*
 * Describes one template: its id, title, link and the template_category_id that also appears on
 * PersonMadeOne. Nothing here checks that the two ids agree.
 */
package com.evdelia.msmkapp_member.entity;

/**
 * Does not implement Serializable, unlike Store and ActiveItem, so it cannot go through Java
 * serialization.
 */
public class PersonMadeTwo{
	private String template_category_id;
	private String url_after_login;
	private String template_id;
	private String template_title;
	
	
	public String getTemplate_title() {
		return template_title;
	}
	public void setTemplate_title(String template_title) {
		this.template_title = template_title;
	}
	public String getTemplate_category_id() {
		return template_category_id;
	}
	public void setTemplate_category_id(String template_category_id) {
		this.template_category_id = template_category_id;
	}
	public String getUrl_after_login() {
		return url_after_login;
	}
	public void setUrl_after_login(String url_after_login) {
		this.url_after_login = url_after_login;
	}
	public String getTemplate_id() {
		return template_id;
	}
	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}
}
