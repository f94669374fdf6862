package pl.evtario.pizzahut.ui.splash

import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import pl.evtario.pizzahut.repository.StoreRepository
import pl.evtario.pizzahut.repository.UpdateRepository

class SplashActivityViewModel(private val updateRepository: UpdateRepository,
                              private val storeRepository: StoreRepository) : ViewModel() {


    /**
     * LiveData that emits true if must update.
     */
    val isUpdateForced = MutableLiveData<Boolean>()

    /**
     * Built anew on each read from the repository.
     */
    val storeIntent: Intent
        get() = storeRepository.getStoreIntent()

    /**
     * Checks whether an update is forced and sets the result on [isUpdateForced].
     */
    private fun checkVersion() {
        // Runs in viewModelScope, so the check is cancelled when the ViewModel is cleared and the
        // result is never posted after that.
        viewModelScope.launch {
            // Set with value, not postValue, because the coroutine resumes here on the main
            // thread.
            isUpdateForced.value = updateRepository.isUpdateForced()
        }
    }

    /**
     * Triggers the version check.
     */
    fun onResume() {
        // Runs on every resume, so returning from the store checks the version again.
        checkVersion()
    }
}
