/*
 * Supplies the app's pill-shaped controls: buttons, an icon button, a bottom bar, a segmented
 * control, a tab strip and a text field. All of them take their colours from
 * MaterialTheme.colorScheme when composed. NeoSegmented and NeoTabs both draw their choices with
 * ChoicePill and differ only in layout and selected colours. Touch sizes use minTouchTarget, and
 * the controls report taps through callbacks without holding selection or text state themselves.
 */
package app.talnoto.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Pill button. Primary fills with [accent] (the theme accent by default), Secondary sits on the raised
 * surface with a hairline, Tinted is a soft wash of [accent] with accent-coloured content.
 */
@Composable
fun NeoButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    style: NeoButtonStyle = NeoButtonStyle.Primary,
    enabled: Boolean = true,
    accent: Color? = null,
) {
    val scheme = MaterialTheme.colorScheme
    // A null accent falls back to the theme primary, which the Primary and Tinted styles then use.
    val tone = accent ?: scheme.primary
    val (container, content) =
        when (style) {
            NeoButtonStyle.Primary -> tone to scheme.onPrimary
            NeoButtonStyle.Secondary -> scheme.surfaceContainerHigh to scheme.onSurface
            // The 18% alpha of the tone is the Tinted wash behind the full-tone content.
            NeoButtonStyle.Tinted -> tone.copy(alpha = 0.18f) to tone
        }
    // percent = 50 rounds each end by half the height, so the button stays a pill at any size.
    val shape = RoundedCornerShape(percent = 50)
    // Order matters. alpha fades the whole button when it is disabled. clip comes before
    // background and clickable, so the fill and ripple keep the pill shape. padding comes last, so
    // it sits inside the tap area. Every style draws the 0.5 dp border, transparent unless the
    // style is Secondary. A disabled button is dimmed to 40% and ignores taps.
    Row(
        modifier =
            modifier
                .defaultMinSize(minHeight = minTouchTarget)
                .alpha(if (enabled) 1f else 0.4f)
                .clip(shape)
                .background(container)
                .border(0.5.dp, if (style == NeoButtonStyle.Secondary) scheme.outlineVariant else Color.Transparent, shape)
                .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
                .padding(horizontal = 20.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, since the text beside it names the action, and it
        // takes the content colour.
        if (icon != null) NeoIcon(icon = icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = content)
        Text(text = text, color = content, style = TalnoToType.label, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Round icon button with a [minTouchTarget] touch area. */
@Composable
fun NeoIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colorScheme.onSurface,
) {
    // The box is fixed at minTouchTarget and clipped to a circle, so the ripple is round while the
    // 24 dp icon sits centred.
    Box(
        modifier = modifier.size(minTouchTarget).clip(CircleShape).clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        NeoIcon(icon = icon, contentDescription = contentDescription, modifier = Modifier.size(24.dp), tint = tint)
    }
}

/** Bottom navigation bar; the item whose route is [currentRoute] is selected. */
@Composable
fun NeoNavBar(
    items: List<NavItem>,
    currentRoute: String?,
    onNavigate: (NavItem) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Zero tonal elevation keeps the bar the plain surface colour.
    NavigationBar(containerColor = scheme.surface, tonalElevation = 0.dp) {
        // Selection is an exact equality on route, so a route below a tab's own route selects no
        // item. The icon reads LocalContentColor, so it follows the selected and unselected
        // colours set below.
        items.forEach { item ->
            NavigationBarItem(
                selected = item.route == currentRoute,
                onClick = { onNavigate(item) },
                icon = { NeoIcon(icon = item.icon, contentDescription = null, tint = LocalContentColor.current) },
                label = { Text(item.label, style = TalnoToType.micro, maxLines = 1) },
                colors =
                    NavigationBarItemDefaults.colors(
                        selectedIconColor = scheme.primary,
                        selectedTextColor = scheme.primary,
                        indicatorColor = scheme.surfaceContainerHigh,
                        unselectedIconColor = scheme.onSurfaceVariant,
                        unselectedTextColor = scheme.onSurfaceVariant,
                    ),
            )
        }
    }
}

/** Segmented control: one equal-width segment per option, the [selected] index filled with the accent. */
@Composable
fun NeoSegmented(
    options: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    // The 4 dp padding inside the track leaves a rim around the filled segment.
    Row(
        modifier = modifier.fillMaxWidth().clip(RoundedCornerShape(percent = 50)).background(scheme.surfaceContainerHigh).padding(4.dp),
    ) {
        // weight(1f) splits the width equally: three options in a row with 292 dp inside its
        // padding get about 97 dp each. A selected index outside the list fills no segment.
        options.forEachIndexed { index, option ->
            ChoicePill(option, index == selected, { onSelect(index) }, Modifier.weight(1f).height(40.dp), scheme.primary, scheme.onPrimary)
        }
    }
}

/** Horizontally scrolling tab strip; the [selected] tab sits on a raised pill. */
@Composable
fun NeoTabs(
    tabs: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The strip scrolls sideways, so tabs keep their text width instead of sharing the screen; the
    // scroll position is remembered across recompositions.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        tabs.forEachIndexed { index, tab ->
            val pill = Modifier.defaultMinSize(minHeight = minTouchTarget)
            // The selected tab sits on surfaceContainerHighest with onSurface text, not on the
            // accent that NeoSegmented uses.
            ChoicePill(tab, index == selected, { onSelect(index) }, pill, scheme.surfaceContainerHighest, scheme.onSurface)
        }
    }
}

/** One choice of [NeoSegmented] or [NeoTabs], announced as a tab. */
@Composable
private fun ChoicePill(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    selectedContainer: Color,
    selectedContent: Color,
) {
    // selectable with Role.Tab gives accessibility services the selected state; clip comes before
    // background and selectable, so the fill and ripple are pill-shaped.
    Box(
        modifier =
            modifier
                .clip(RoundedCornerShape(percent = 50))
                .background(if (selected) selectedContainer else Color.Transparent)
                .selectable(selected = selected, role = Role.Tab, onClick = onClick)
                .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Unselected choices show onSurfaceVariant text on a transparent background.
        Text(
            text = text,
            color = if (selected) selectedContent else MaterialTheme.colorScheme.onSurfaceVariant,
            style = TalnoToType.label,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Single-line text field on the raised surface. [placeholder] shows while empty, [label] floats above
 * the text; a clear button appears once there is text, except for a password.
 */
@Composable
fun NeoTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    label: String? = null,
    leadingIcon: ImageVector? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
) {
    val scheme = MaterialTheme.colorScheme
    // Each optional slot becomes a composable lambda or null, and null leaves that slot out of
    // TextField. isPassword masks the text and forces the Password keyboard over any keyboardType
    // passed in. fillMaxWidth is applied after the caller's modifier.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        textStyle = TalnoToType.body,
        placeholder = placeholder?.let { { Text(it, style = TalnoToType.body) } },
        label = label?.let { { Text(it) } },
        leadingIcon = leadingIcon?.let { { NeoIcon(icon = it, contentDescription = null, tint = scheme.onSurfaceVariant) } },
        trailingIcon =
            if (value.isNotEmpty() && !isPassword) {
                {
                    // The clear button only reports an empty string through onValueChange; the
                    // field empties once the caller passes that value back in.
                    NeoIconButton(
                        icon = TalnoToIcons.close,
                        contentDescription = stringResource(R.string.ds_clear),
                        onClick = { onValueChange("") },
                        tint = scheme.onSurfaceVariant,
                    )
                }
            } else {
                null
            },
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (isPassword) KeyboardType.Password else keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        colors =
            TextFieldDefaults.colors(
                focusedContainerColor = scheme.surfaceContainerHigh,
                unfocusedContainerColor = scheme.surfaceContainerHigh,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                cursorColor = scheme.primary,
            ),
    )
}
