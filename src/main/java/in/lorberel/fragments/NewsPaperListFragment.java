/*
 * Builds the paper list in code with one static adapter that starts empty. Each onResume fills it
 * from the database: it reads all NewsDetails rows with favourites first, then by id, and keeps
 * only the first row for each paper name. A tap sends that whole row, as a serialized extra, to
 * ShowNewsActivity together with a FROM extra naming this class.
 */
package in.lorberel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import in.lorberel.News.ShowNewsActivity;
import in.lorberel.model.NewsDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists each stored paper once, its favourite row first and marked, and opens the tapped one in
 * ShowNewsActivity. The list reloads whenever the screen comes back.
 */
public class NewsPaperListFragment extends Fragment {
    /**
     * Static so other code can reach the current list. Each onCreateView replaces it, so it always
     * refers to the adapter of the latest view.
     */
    public static ArrayAdapter<NewsDetails> catAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView lvPapers = new ListView(getActivity());
        // Starts empty; onResume fills it.
        catAdapter = new ArrayAdapter<NewsDetails>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<NewsDetails>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                NewsDetails item = getItem(position);
                // Favourite rows get a star prefix. For example, a favourite "Times" shows as "★
                // Times".
                row.setText(item.ismIsFav() ? "\u2605 " + item.getmPaper() : item.getmPaper());
                return row;
            }
        };
        lvPapers.setAdapter(catAdapter);
        lvPapers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShowNewsActivity.class);
                intent.putExtra("FROM", NewsPaperListFragment.class.getName());
                intent.putExtra(NewsDetails.class.getName(), catAdapter.getItem(position));
                startActivity(intent);
            }
        });
        return lvPapers;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This order decides which row stands for a paper. With id 1 "A" not a favourite and id 2
        // "A" a favourite, id 2 sorts first because true sorts before false, so "A" appears
        // starred.
        List<NewsDetails> rows = new Select().from(NewsDetails.class).orderBy("mIsFav DESC, Id ASC").execute();
        // Names are compared exactly, so "Times" and "times " count as two papers.
        Set<String> papers = new HashSet<>();
        // Cleared before refilling so that repeated resumes do not add duplicates.
        catAdapter.clear();
        for (NewsDetails row : rows) {
            // Set.add returns false for a name already seen, which drops the later rows of the
            // same paper.
            if (papers.add(row.getmPaper())) {
                catAdapter.add(row);
            }
        }
        catAdapter.notifyDataSetChanged();
    }
}
