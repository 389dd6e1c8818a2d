/*
 * Models one help row keyed by _id; the four-argument form holds title, paragraph and image, while
 * the two-argument form sets only _demo, which marks a footer row.
 */
package com.jalsalio.lloyd.fittests.run.controllers.help;

public class ItemListViewHelp {

    public int _id;
    public String _demo;
    public String _title;
    public String _paragraphe;
    public String _image;

	public ItemListViewHelp(int id,String title,String paragraphe,String image) {
		_id = id;
		_title = title;
		_paragraphe = paragraphe;
		_image = image;
	}

	public ItemListViewHelp(int id, String demo) {
		_id = id;
		_demo = demo;
	}
}
