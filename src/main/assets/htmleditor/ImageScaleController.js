/* A tapped image is framed as selected; another tap elsewhere clears the frame. */
var selectedImage = null;

document.addEventListener('click', function (event) {
    if (selectedImage) {
        selectedImage.style.outline = '';
        selectedImage = null;
    }
    if (event.target.tagName === 'IMG') {
        selectedImage = event.target;
        selectedImage.style.outline = '2px solid ' + aliasInHtml.getImageSelectedFrameColor();
    }
});

/* Clears the frame of the selected image (before the page's html is taken). */
function deselectImage() {
    if (selectedImage) {
        selectedImage.style.outline = '';
        selectedImage = null;
    }
}
