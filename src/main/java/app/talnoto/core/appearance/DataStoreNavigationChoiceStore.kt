package app.talnoto.core.appearance

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import app.talnoto.core.data.navigation.NavigationChoiceStore

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** Preferences file holding drive mode's navigation choice. */
private val Context.navigationDataStore: DataStore<Preferences> by preferencesDataStore(name = "talnoto_navigation")

private val KEY_NAVIGATION_APP = stringPreferencesKey("navigation_app")
private val KEY_MINI_PLAYER = booleanPreferencesKey("mini_player")

/**
 * [NavigationChoiceStore] backed by a Preferences DataStore. The interface is synchronous, so each
 * call blocks until the store has answered. The mini player reads as on when unset.
 */
class DataStoreNavigationChoiceStore(
    private val store: DataStore<Preferences>,
) : NavigationChoiceStore {

    override fun get(): String? = runBlocking { store.data.first()[KEY_NAVIGATION_APP] }

    override fun set(id: String?) {
        runBlocking {
            store.edit { if (id == null) it.remove(KEY_NAVIGATION_APP) else it[KEY_NAVIGATION_APP] = id }
        }
    }

    override fun getMiniPlayer(): Boolean = runBlocking { store.data.first()[KEY_MINI_PLAYER] ?: true }

    override fun setMiniPlayer(enabled: Boolean) {
        runBlocking { store.edit { it[KEY_MINI_PLAYER] = enabled } }
    }

    companion object {
        operator fun invoke(context: Context): DataStoreNavigationChoiceStore =
            DataStoreNavigationChoiceStore(context.applicationContext.navigationDataStore)
    }
}
