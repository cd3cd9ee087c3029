package org.dormerex.freemusic.freemusic.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * A screen with a presenter: the presenter is made once, and the intent handled, before the
 * subclass's onCreate goes on.
 */
public abstract class BasePresenterActivity extends AppCompatActivity {

    protected BasePresenter presenter;

    protected abstract BasePresenter getPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = getPresenter();
        handleIntent(getIntent());
    }

    protected void handleIntent(Intent intent) {
    }

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
