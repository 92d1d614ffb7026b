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

/* Writes each image's shown size into its attributes, so the saved html shows it at that size. */
function updateImageSize() {
    var images = document.getElementsByTagName('img');
    for (var i = 0; i < images.length; i++) {
        if (images[i].width > 0) {
            images[i].setAttribute('width', images[i].width);
            images[i].setAttribute('height', images[i].height);
        }
    }
}
