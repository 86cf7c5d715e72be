/*
 * Wraps AlertDialog in three prompts that share the raised surface colour and send every way of
 * closing through onDismiss. Where a choice is made, its callback runs before onDismiss. If both
 * write the same state, the onDismiss write wins.
 */
package app.talnoto.core.designsystem

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** A list of [actions] under a title; picking one runs it and then [onDismiss]. */
@Composable
fun ActionDialog(
    title: String,
    message: String?,
    actions: List<MenuAction>,
    onDismiss: () -> Unit,
) {
    // A tap outside or the back gesture calls onDismiss alone and runs no action; the Close button
    // does the same.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, style = TalnoToType.sectionTitle) },
        text = {
            Column {
                // message is optional; when it is null, the actions follow the title directly.
                if (message != null) {
                    Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, style = TalnoToType.support)
                }
                // clickable comes before padding, so the 14 dp padding is inside the tap area;
                // destructive actions use the error colour.
                actions.forEach { action ->
                    Text(
                        text = action.label,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .defaultMinSize(minHeight = minTouchTarget)
                                .clickable {
                                    action.onClick()
                                    onDismiss()
                                }.padding(vertical = 14.dp),
                        color = if (action.destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                        style = TalnoToType.rowTitle,
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = ComposableSingletons.closeLabel) },
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    )
}

/** Yes/no question; confirming runs [onConfirm] and then [onDismiss]. */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Cancel, an outside tap and back all call only onDismiss; onConfirm runs only from the
    // confirm button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, style = TalnoToType.sectionTitle) },
        text = { Text(message, style = TalnoToType.support) },
        confirmButton = {
            TextButton(onClick = {
                onConfirm()
                onDismiss()
            }) { Text(confirmLabel) }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletons.cancelLabel) },
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    )
}

/**
 * One-line text prompt starting at [initialValue]; confirming hands the trimmed text to [onConfirm]
 * and then calls [onDismiss]. Blank text can't be confirmed.
 */
@Composable
fun TextInputDialog(
    title: String,
    initialValue: String,
    confirmLabel: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // initialValue is read only on the first composition; after that, the field's text lives in
    // this state.
    var text by remember { mutableStateOf(initialValue) }
    // Confirm is enabled while the text has a non-blank character and passes the text trimmed: "
    // Road mix " yields "Road mix", while "   " leaves the button disabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, style = TalnoToType.sectionTitle) },
        text = {
            NeoTextField(
                value = text,
                onValueChange = { text = it },
                placeholder = stringResource(R.string.ds_name_placeholder),
            )
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onConfirm(text.trim())
                    onDismiss()
                },
                enabled = text.isNotBlank(),
            ) { Text(confirmLabel) }
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletons.otherCancelLabel) },
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    )
}
