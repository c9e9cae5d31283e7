/*
 * Dialog that lists the images UserFunctions returns for one project and question pair and closes
 * from a cancel button. The list is fetched once in the constructor, so a swipe refresh only tells
 * the adapter to redraw that same list. Views and the swipe layout exist only after onCreate sets
 * the layout.
 */
package obtabex.com.uploadimageOffline;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import library.ImageListAdapterUri;
import library.UserFunctions;

public class CustomListImageView extends Dialog {
    private Context context;
    private String proj,preg;
    private UserFunctions userFunction;
    private ImageListAdapterUri adapter1;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AlertDialog dia;

    public CustomListImageView(Context context,String proj,String preg) {
        super(context);
        this.context = context;
        this.preg=preg;
        this.proj=proj;
        this.userFunction=UserFunctions.getInstance(this.context);
        // Fetched once, at construction, before the dialog is shown.
        this.adapter1 = new ImageListAdapterUri(this.context, userFunction.getImageTicketProject(this.proj, this.preg));
    }
    private void refreshContent() {
        // No fetch happens here; new images appear only if the list the adapter already holds has
        // changed.
        adapter1.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
    }
    /**
     * mSwipeRefreshLayout is assigned here, so refreshContent can only work once onCreate has run.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alertxmlfile);
        ListView lv = findViewById(R.id.listView1);
        mSwipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshContent();
                    }
                }
        );
        lv.setAdapter(adapter1);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });

        ImageButton button = findViewById(R.id.btnCancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog; the adapter and its list stay with this instance.
                dismiss();
            }
        });
    }
}
