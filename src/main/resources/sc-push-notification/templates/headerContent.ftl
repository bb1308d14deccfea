<html>
<head><title>${userSubject?html}</title></head>
<body>
