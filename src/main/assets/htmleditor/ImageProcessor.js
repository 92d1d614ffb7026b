/* Shrinks images wider than the editor to its width. */
function fitImages() {
    var maxWidth = aliasInHtml.getImageMaxWidth();
    var images = document.getElementsByTagName('img');
    if (maxWidth <= 0 || images.length === 0) {
        return;
    }
    aliasInHtml.setImageProcessStatus(true);
    for (var i = 0; i < images.length; i++) {
        images[i].style.maxWidth = maxWidth + 'px';
        images[i].style.height = 'auto';
    }
    aliasInHtml.setImageProcessStatus(false);
}
