/*
 * JListener: shows the logged-in user's issue notifications as boxes on the page. Asks the plugin's
 * servlet for them at once and then every 30 seconds, leaving out the ones on screen.
 */
(function () {
    var src = document.currentScript.src;
    var servlet = src.substring(0, src.indexOf('/download/')) + '/plugins/servlet/jlistener';
    var shown = {};
    var container;

    function send(params, onItems) {
        var xhr = new XMLHttpRequest();
        xhr.open('POST', servlet);
        xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
        xhr.setRequestHeader('X-Requested-With', 'XMLHttpRequest');
        xhr.onload = function () {
            if (onItems && xhr.status === 200 && xhr.responseText) {
                onItems(JSON.parse(xhr.responseText));
            }
        };
        xhr.send(params.join('&'));
    }

    function add(parent, tag, text) {
        var element = document.createElement(tag);
        element.textContent = text;
        parent.appendChild(element);
        return element;
    }

    function close(item) {
        var box = shown[item.id];
        if (box) {
            delete shown[item.id];
            container.removeChild(box);
            if (item.callDelete) {
                send(['CM=CMD_DELETE', 'OBJ_ID=' + item.id]);
            }
        }
    }

    function show(item) {
        if (shown[item.id]) {
            return;
        }
        if (!container) {
            container = add(document.body, 'div', '');
            container.id = 'jlistener';
            container.style.cssText = 'position:fixed;top:10px;right:10px;width:320px;z-index:10000;font:13px sans-serif';
        }
        var box = add(container, 'div', '');
        box.className = 'jlistener-notification';
        box.style.cssText = 'background:#ffffe0;border:1px solid #c9c98f;border-radius:4px;margin-bottom:8px;padding:8px';
        var mark = add(box, 'a', '\u00d7');
        mark.href = '#';
        mark.title = 'Close';
        mark.style.cssText = 'float:right;text-decoration:none;color:#666';
        mark.onclick = function () {
            close(item);
            return false;
        };
        add(box, 'strong', item.header);
        add(box, 'div', item.message);
        var link = add(box, 'a', item.linkTitle);
        link.href = item.link;
        shown[item.id] = box;
        if (!item.sticky) {
            setTimeout(function () { close(item); }, 10000);
        }
    }

    function find() {
        var params = ['CM=CMD_FIND'];
        for (var id in shown) {
            params.push('NOTIFICATION=' + id);
        }
        send(params, function (items) { items.forEach(show); });
    }

    find();
    setInterval(find, 30000);
})();
