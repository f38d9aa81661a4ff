/*
 * Binds the views of a cast or crew member's screen. It also has two fill methods, one for a
 * Credit and one for a Person, which set the name and photo. Each covers a different subset of the
 * views, so the caller fills the rest itself. Every view is non-null and found once, so the layout
 * must contain all the ids.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import cloud.talrolor.sstream.R
import com.domain.persistence.entities.EntityBase
import com.uwetrottmann.tmdb2.entities.Credit
import com.uwetrottmann.tmdb2.entities.Person

/**
 * The views of a cast or crew member's screen (fragment_credit_details).
 */
class CreditDetailBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val detailContainer: View = rootView.findViewById(R.id.detailContainer)
    val profileImage: ImageView = rootView.findViewById(R.id.profileImage)
    val name: TextView = rootView.findViewById(R.id.name)
    val character: TextView = rootView.findViewById(R.id.character)
    val creditsCount: TextView = rootView.findViewById(R.id.creditsCount)
    val birthday: TextView = rootView.findViewById(R.id.birthday)
    val biography: TextView = rootView.findViewById(R.id.biography)
    val recommendList: RecyclerView = rootView.findViewById(R.id.recommendList)
    val progressBar: ContentLoadingProgressBar = rootView.findViewById(R.id.progressBar)

    /**
     * The name and photo come from the credit's person, so a null person clears the name text.
     */
    fun bind(credit: Credit) {
        name.text = credit.person?.name
        // Shows the job, or the department when the job is null; the credit's character field is
        // not read here.
        character.text = credit.job ?: credit.department
        // The path goes through EntityBase.tmdbImage to build a URL, and show clears the view if
        // that URL is null.
        profileImage.show(EntityBase.tmdbImage(credit.person?.profile_path))
    }

    /**
     * Also sets the biography, but leaves character, creditsCount and birthday as they were, so
     * callers fill those themselves.
     */
    fun bind(person: Person) {
        name.text = person.name
        biography.text = person.biography
        profileImage.show(EntityBase.tmdbImage(person.profile_path))
    }
}
