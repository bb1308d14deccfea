<div class="preview">
<h3>${userSubject?html}</h3>
