package com.cyvonia.cam.android.news;

import static com.cyvonia.cam.android.phone.activity.CheckedActivityTest.holdsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.cam.android.AppTestBase;
import com.cyvonia.cam.android.news.activity.CommentDetailActivity;
import com.cyvonia.cam.android.news.activity.NewsCollectListActivity;
import com.cyvonia.cam.android.news.activity.NewsDetailActivity;
import com.cyvonia.cam.android.news.activity.NewsListFragmentActivity;
import com.cyvonia.cam.android.news.bean.NewsBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * News (workbench tile 80): the first category's articles from the stand-in, an article opened
 * from the list and commented on; a comment needs its text; an article collected shows in the
 * collection list; a comment's like mark, tapped where drawn, likes it.
 */
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest extends AppTestBase {

    private NewsDetailActivity openFirstArticle() {
        CAMActivity main = signIn(STAFF, PASSWORD);
        NewsListFragmentActivity news = openTile(main, "新闻");
        waitFor(() -> holdsText(news.getWindow().getDecorView(), "新办公楼下月启用"));
        assertFalse(holdsText(news.getWindow().getDecorView(), "移动办公的五个趋势"));

        ListView list = (ListView) news.findViewById(R.id.listview);
        tapAt(news, list.getChildAt(list.getHeaderViewsCount()));
        NewsDetailActivity detail = next(news);
        waitFor(() -> holdsText(detail.getWindow().getDecorView(), "说说你的看法"));
        return detail;
    }

    @Test
    public void articleListedOpenedAndCommented() {
        NewsDetailActivity detail = openFirstArticle();
        assertEquals("nw1", ((NewsBean) detail.getIntent().getSerializableExtra("data")).newsid);

        tapAt(detail, detail.findViewById(R.id.tv_comment));
        type(detail, R.id.edt_content, "搬迁时间已收到");
        tapAt(detail, detail.findViewById(R.id.btn_submit));

        waitFor(() -> server().store().find("newscomments", "content", "搬迁时间已收到") != null);
        JSONObject comment = server().store().find("newscomments", "content", "搬迁时间已收到");
        assertEquals("nw1", comment.optString("newsid"));
        assertEquals("s2", comment.optString("staffid"));
        waitFor(() -> commentRow(detail, "搬迁时间已收到") != null);

        // the comment's like mark, beside its count at the row's right
        tapAt(detail, commentRow(detail, "搬迁时间已收到").findViewById(R.id.zanLay));
        waitFor(() -> server().store().find("newslikes", "commentid", comment.optString("id")) != null);
        assertEquals("s2", server().store().find("newslikes", "commentid", comment.optString("id")).optString("staffid"));
        assertEquals("1", ((TextView) commentRow(detail, "搬迁时间已收到").findViewById(R.id.tv_zancount)).getText().toString());
    }

    /**
     * A comment replied to through its long-press menu's 回复 shows the reply under it; a tap on the
     * replies opens 评论详情, whose header like mark, tapped where drawn beside its count and 赞, likes
     * the comment.
     */
    @Test
    public void commentRepliedAndLikedInItsDetail() {
        NewsDetailActivity detail = openFirstArticle();
        tapAt(detail, detail.findViewById(R.id.tv_comment));
        type(detail, R.id.edt_content, "新楼有食堂吗");
        tapAt(detail, detail.findViewById(R.id.btn_submit));
        waitFor(() -> commentRow(detail, "新楼有食堂吗") != null);

        commentRow(detail, "新楼有食堂吗").findViewById(R.id.tv_content).performLongClick();
        waitFor(() -> shadowOf(detail.getApplication()).getLatestPopupWindow() != null);
        shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_reply).performClick();
        waitFor(() -> "回复李明：".equals(String.valueOf(((TextView) detail.findViewById(R.id.edt_content)).getHint())));
        type(detail, R.id.edt_content, "二楼有");
        tapAt(detail, detail.findViewById(R.id.btn_submit));
        waitFor(() -> commentRow(detail, "新楼有食堂吗") != null
                && commentRow(detail, "新楼有食堂吗").findViewById(R.id.replyLay).isShown());

        tapAt(detail, commentRow(detail, "新楼有食堂吗").findViewById(R.id.replyLay));
        CommentDetailActivity replies = next(detail);
        waitFor(() -> holdsText(replies.getWindow().getDecorView(), "二楼有"));
        tapAt(replies, replies.findViewById(R.id.zanLay));
        String id = server().store().find("newscomments", "content", "新楼有食堂吗").optString("id");
        waitFor(() -> server().store().find("newslikes", "commentid", id) != null);
        assertEquals("1", ((TextView) replies.findViewById(R.id.tv_zancount)).getText().toString());
    }

    /**
     * The author edits the comment that 评论详情 shows through its long-press menu's 编辑: the screen
     * then shows the new text, as the stand-in keeps it.
     */
    @Test
    public void commentEditedInItsDetail() {
        NewsDetailActivity detail = openFirstArticle();
        tapAt(detail, detail.findViewById(R.id.tv_comment));
        type(detail, R.id.edt_content, "停车位够吗");
        tapAt(detail, detail.findViewById(R.id.btn_submit));
        waitFor(() -> commentRow(detail, "停车位够吗") != null);
        commentRow(detail, "停车位够吗").findViewById(R.id.tv_content).performLongClick();
        waitFor(() -> shadowOf(detail.getApplication()).getLatestPopupWindow() != null);
        shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_reply).performClick();
        waitFor(() -> "回复李明：".equals(String.valueOf(((TextView) detail.findViewById(R.id.edt_content)).getHint())));
        type(detail, R.id.edt_content, "地下有");
        tapAt(detail, detail.findViewById(R.id.btn_submit));
        waitFor(() -> commentRow(detail, "停车位够吗") != null
                && commentRow(detail, "停车位够吗").findViewById(R.id.replyLay).isShown());
        // the comment's row brought on screen, below the comments of the other cases
        layOut(detail);
        View row = commentRow(detail, "停车位够吗");
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        tapAt(detail, row.findViewById(R.id.replyLay));
        CommentDetailActivity replies = next(detail);
        waitFor(() -> holdsText(replies.getWindow().getDecorView(), "地下有"));

        replies.findViewById(R.id.tv_content).performLongClick();
        waitFor(() -> shadowOf(replies.getApplication()).getLatestPopupWindow() != null
                && shadowOf(replies.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(replies.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_edit).performClick();
        type(replies, R.id.edt_content, "新楼停车位够吗");
        tapAt(replies, replies.findViewById(R.id.btn_submit));

        String id = server().store().find("newscomments", "content", "地下有").optString("parentid");
        waitFor(() -> "新楼停车位够吗".equals(server().store().get("newscomments", id).optString("content")));
        waitFor(() -> "新楼停车位够吗".equals(((TextView) replies.findViewById(R.id.tv_content)).getText().toString()));
    }

    /** The row of the comment list that shows this comment, or null. */
    private static View commentRow(NewsDetailActivity detail, String content) {
        for (TextView t : views(detail.findViewById(R.id.listView), TextView.class)) {
            if (t.getId() == R.id.tv_content && content.equals(t.getText().toString())) {
                return (View) t.getParent();
            }
        }
        return null;
    }

    @Test
    public void emptyCommentRefused() {
        NewsDetailActivity detail = openFirstArticle();
        int before = server().store().all("newscomments").size();

        click(detail, R.id.tv_comment);
        click(detail, R.id.btn_submit);

        waitFor(() -> "请输入评论内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server().store().all("newscomments").size());
    }

    @Test
    public void articleCollected() {
        NewsDetailActivity detail = openFirstArticle();

        click(detail, R.id.collectLay);

        waitFor(() -> server().store().find("newscollects", "newsid", "nw1") != null);
        assertEquals("s2", server().store().find("newscollects", "newsid", "nw1").optString("staffid"));

        Intent intent = new Intent(detail, NewsCollectListActivity.class);
        intent.putExtra("back", "新闻");
        NewsCollectListActivity collected = Robolectric.buildActivity(NewsCollectListActivity.class, intent).setup().get();
        waitFor(() -> holdsText(collected.getWindow().getDecorView(), "新办公楼下月启用"));
        assertFalse(holdsText(collected.getWindow().getDecorView(), "第四季度优秀员工名单"));
    }
}
