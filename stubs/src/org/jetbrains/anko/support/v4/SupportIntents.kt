// Stand-in for Anko's fragment intent helpers (org.jetbrains.anko.support.v4: email), which no
// registry serves here. Written from the app's calls only.
package org.jetbrains.anko.support.v4

import androidx.fragment.app.Fragment
import org.jetbrains.anko.email as contextEmail

/** Opens a mail composer to [email] from the fragment's activity; false when none can send mail. */
fun Fragment.email(email: String, subject: String = "", text: String = ""): Boolean =
    requireActivity().contextEmail(email, subject, text)
