/*
 * Parses an XML stream into MovieInfoUse objects with a pull parser. A movieInfoUses start tag
 * creates the list, and each movieInfoUse start tag starts a new object that the following child
 * tags fill. Its end tag appends the object to the list. Parser errors propagate to the caller.
 */
package com.jalrevio.movienow.util;

import android.util.Xml;

import com.jalrevio.movienow.bean.MovieInfoUse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class xmlUtils {

    public static List<MovieInfoUse> pull2xml(InputStream inputStream) throws Exception {

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream,"utf-8");
        //获取事件类型
        int eventType = parser.getEventType();
        // Stays null until a movieInfoUses tag is seen, so a document without that tag returns
        // null.
        List<MovieInfoUse> movieInfoUses = null;
        MovieInfoUse movieInfoUse = null;

        //通过循环遍历事件，直到文档结束。
        while(eventType!=XmlPullParser.END_DOCUMENT){
            //每次获取的节点不同，通过判断来解析
            switch (eventType){
                case XmlPullParser.START_TAG:
                    // Tags are matched by exact, case-sensitive name, and unknown tags are
                    // skipped. Child tags fill the most recent movieInfoUse, so they must come
                    // after its start tag.
                    if ("movieInfoUses".equals(parser.getName())){
                        movieInfoUses = new ArrayList<MovieInfoUse>();
                    }else if ("movieInfoUse".equals(parser.getName())){
                        movieInfoUse = new MovieInfoUse();
                    }else if ("BaseUrl".equals(parser.getName())){
                        // nextText reads the element's text and moves to its end tag. Any
                        // remaining literal "&amp;&amp;" is turned into "&&":
                        // "a&amp;amp;&amp;amp;b" in the file parses to "a&amp;&amp;b" and is
                        // stored as "a&&b".
                        movieInfoUse.setBaseUrl(parser.nextText().replace("&amp;&amp;","&&"));
                    }else if ("ChapterFind".equals(parser.getName())){
                            movieInfoUse.setChapterFind(parser.nextText().replace("&amp;&amp;","&&"));
                    }else if ("MovieFind".equals(parser.getName())){
                        movieInfoUse.setMovieFind(parser.nextText().replace("&amp;&amp;","&&"));
                    }else if ("SearchFind".equals(parser.getName())){
                        movieInfoUse.setSearchFind(parser.nextText().replace("&amp;&amp;","&&"));
                    }else if ("SearchUrl".equals(parser.getName())){
                        movieInfoUse.setSearchUrl(parser.nextText().replace("&amp;&amp;","&&"));
                    }else if ("Title".equals(parser.getName())){
                        // Title is the only field stored without the "&amp;&amp;" replacement.
                        movieInfoUse.setTitle(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Each object is added at its end tag. A second movieInfoUses tag would start
                    // a new list and discard the first.
                    if ("movieInfoUse".equals(parser.getName())) {
                        movieInfoUses.add(movieInfoUse);
                    }
                    break;
            }
            //别忘了用next方法处理下一个事件,否则会死循环
            eventType = parser.next();
        }
        return movieInfoUses;
    }
}
