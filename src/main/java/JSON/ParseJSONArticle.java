package JSON;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns an article id string into a link by trying a seven-, then a six-, then a five-digit run of
 * digits. If none matches, it returns the wrapper link.
 */
public class ParseJSONArticle {
	public String JSON(String articleID)
	{
		String returnURL = null;
		String editedArticleID = articleID;
		try
		{
			// Build the link from a 7 digit article id.
			String linkOriginal = "";
			Pattern p = Pattern.compile("(\\d{7})");
			Matcher m = p.matcher(editedArticleID);
			m.find();
			// If find() found no match, group(1) throws IllegalStateException, and that exception
			// is what moves control to the six-digit attempt.
			editedArticleID = m.group(1);
			if (editedArticleID.length() < 7)
				returnURL = linkOriginal;
			else 
				returnURL = "http://www.newspaper.example/article/id-" + editedArticleID + ".html";
		}		 
		catch(Exception e) 
		{
			// Example: "x123456" has no seven digits, so it yields common-123456.snd. A null id
			// fails every attempt and ends at the wrapper link.
			try
			{
				// Build the link from a 6 digit article id.
				Pattern p = Pattern.compile("(\\d{6})");
				Matcher m = p.matcher(editedArticleID);
				m.find();
				editedArticleID = m.group(1);
				returnURL = "http://www.newspaper.example/article/common-" + editedArticleID + ".snd" ;
			}		 
			catch(Exception e2) 
			{
				try
				{
					// Build the link from a 5 digit article id.
					Pattern p = Pattern.compile("(\\d{5})");
					Matcher m = p.matcher(editedArticleID);
					m.find();
					editedArticleID = m.group(1);
					returnURL = "http://www.newspaper.example/article/common-" + editedArticleID + ".snd" ;
				}		 
				catch(Exception e3) 
				{
					returnURL = "http://www.newspaper.example/wrapper" ;
				}
			}
		}
		return returnURL;
	} //end JSON
}
