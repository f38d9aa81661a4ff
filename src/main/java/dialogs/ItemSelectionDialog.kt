/*
 * Declares the row callbacks a list screen can receive; every method has an empty default, so an
 * implementer overrides only the ones it needs.
 */
package dialogs

/**
 * The choices that a list row offers; each screen implements the ones its rows show.
 */
class ItemSelectionDialog {
    interface ItemSelectionListener {
        fun onEntityClick(data: Any?) {}
        fun onRefreshRequested() {}
        fun onItemSelected(obj: Any?) {}
        fun onItemPlay(obj: Any?) {}
        fun onTorrentStatus(value: Any?) {}
        fun onTorrentInfo(value: Any?) {}
    }
}
