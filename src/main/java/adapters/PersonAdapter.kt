/*
 * Shows PersonEntity rows of a name, a role and a TMDB profile image. The role is read from
 * whichever TMDB credit type person.member holds. Rows are matched by credit id, so a person
 * credited twice appears twice. Each row's click goes to a SharedClickHandler built with the
 * person.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.SharedClickHandler
import cloud.talrolor.sstream.R
import com.bumptech.glide.Glide
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.PersonEntity
import com.uwetrottmann.tmdb2.entities.CastMember
import com.uwetrottmann.tmdb2.entities.CrewMember

/**
 * A row of cast or crew members; a click opens the member's credit screen.
 */
class PersonAdapter : ListAdapter<PersonEntity, PersonAdapter.PersonHolder>(DIFF) {

    /**
     * Finds the image, name and role views once per inflated row.
     */
    class PersonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.personImage)
        val name: TextView = itemView.findViewById(R.id.personName)
        val role: TextView = itemView.findViewById(R.id.personRole)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PersonHolder(LayoutInflater.from(parent.context).inflate(R.layout.detail_item_person, parent, false))

    override fun onBindViewHolder(holder: PersonHolder, position: Int) {
        val person = getItem(position)
        holder.name.text = person.name
        // A cast credit shows the character and a crew credit shows the job. Any other member type
        // leaves the role empty.
        holder.role.text = when (val member = person.member) {
            is CastMember -> member.character
            is CrewMember -> member.job
            else -> null
        }
        // When tmdbImage gives null, the image is cleared, so a recycled row never keeps the
        // previous person's photo.
        EntityBase.tmdbImage(person.member.profile_path)?.let { Glide.with(holder.image).load(it).into(holder.image) }
            ?: holder.image.setImageDrawable(null)
        holder.itemView.setOnClickListener(SharedClickHandler(person, 2))
    }

    private object DIFF : DiffUtil.ItemCallback<PersonEntity>() {
        override fun areItemsTheSame(oldItem: PersonEntity, newItem: PersonEntity) = oldItem.member.credit_id == newItem.member.credit_id
        override fun areContentsTheSame(oldItem: PersonEntity, newItem: PersonEntity) = oldItem.name == newItem.name
    }
}
