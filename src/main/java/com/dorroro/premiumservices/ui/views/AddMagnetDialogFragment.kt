package com.dorroro.premiumservices.ui.views

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cloud.talrolor.sstream.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.domain.persistence.entities.EntityBase

/**
 * The listener comes through the constructor and is called once for each dismissal that is not a
 * cancel; a dialog the system re-created has none.
 */
class AddMagnetDialogFragment(private val onFinishListener: OnMagnetSubmittedListener? = null) :
    BottomSheetDialogFragment() {

    private lateinit var textView: TextView

    /**
     * Never assigned, so listeners always receive null as the source.
     */
    private val source: EntityBase? = null

    interface OnMagnetSubmittedListener {
        fun onMagnetSubmitted(magnet: String, source: EntityBase?)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): ConstraintLayout? {

        // Inflate the layout for this fragment
        return (layoutInflater.inflate(
            R.layout.add_magnet_layout, container, false
        ) as ConstraintLayout)

    }

    private var cancelled = false

    override fun onCancel(dialog: DialogInterface) {
        cancelled = true
        super.onCancel(dialog)
    }

    override fun onDismiss(dialogInterface: DialogInterface) {

        super.onDismiss(dialogInterface)

        // This runs on every dismissal but a cancel (back, a swipe, an outside tap), and passes the
        // text exactly as typed.
        if (!cancelled) onFinishListener?.onMagnetSubmitted(textView.text.toString(),
            source)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        textView = view.findViewById(R.id.edt_url)
        val button = view.findViewById<MaterialButton>(R.id.add_button)
        // The button only dismisses; onDismiss does the submission.
        button.setOnClickListener{ v -> this.dismiss()}

        super.onViewCreated(view, savedInstanceState)
    }

}
